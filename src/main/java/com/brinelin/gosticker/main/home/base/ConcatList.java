/*
 * Presents two ArrayLists as one list. Items in first take indices 0 to first.size()-1, and items
 * in second follow them. The adapter fills each half on its own through these package-private
 * fields.
 */
package com.brinelin.gosticker.main.home.base;

import java.util.AbstractList;
import java.util.ArrayList;

/**
 * Simple concat list, first list has the priority
 */
public final class ConcatList<E> extends AbstractList<E> {
  final ArrayList<E> first = new ArrayList<>();
  final ArrayList<E> second = new ArrayList<>();

  /**
   * Example: with 3 items in first, index 5 maps to second.get(2).
   */
  @Override
  public final E get(int index) {
    if (index < first.size()) {
      return first.get(index);
    }
    int rest = index - first.size();
    return second.get(rest);
  }

  @Override
  public final E set(int index, E element) {
    if (index < first.size()) {
      return first.set(index, element);
    }
    int rest = index - first.size();
    return second.set(rest, element);
  }

  @Override
  public final void add(int index, E element) {
    // Adding at exactly first.size() puts the item at the front of second, not the end of first.
    if (index < first.size()) {
      first.add(index, element);
      return;
    }
    int rest = index - first.size();
    second.add(rest, element);
  }

  @Override
  public final E remove(int index) {
    if (index < first.size()) {
      return first.remove(index);
    }
    int rest = index - first.size();
    return second.remove(rest);
  }

  @Override
  public final void clear() {
    first.clear();
    second.clear();
  }

  @Override
  public final int size() {
    return first.size() + second.size();
  }
}
