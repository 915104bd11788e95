/*
 * Presents two ArrayLists as one list, front part first, supporting get, set, add, remove and
 * clear by index; size is the sum of both. An index below the front size maps into the front list,
 * and any other index maps to the back list at index minus front size.
 */
package com.evlalor.provider;

import java.util.AbstractList;
import java.util.ArrayList;

public final class TwoPartList<E> extends AbstractList<E> {

  final ArrayList<E> frontList = new ArrayList<>();

  final ArrayList<E> backList = new ArrayList<>();

  @Override
  public final E get(int index) {
    if (index < frontList.size()) {
      return frontList.get(index);
    }
    int backIndex = index - frontList.size();
    return backList.get(backIndex);
  }

  @Override
  public final E set(int index, E element) {
    if (index < frontList.size()) {
      return frontList.set(index, element);
    }
    int backIndex = index - frontList.size();
    return backList.set(backIndex, element);
  }

  @Override
  public final void add(int index, E element) {
    // An index equal to the front size goes to the start of the back list; for example, with 3
    // front elements, add(3, x) inserts x at backList index 0. So the inherited add(e), which adds
    // at size(), appends to the back.
    if (index < frontList.size()) {
      frontList.add(index, element);
      return;
    }
    int backIndex = index - frontList.size();
    backList.add(backIndex, element);
  }

  @Override
  public final E remove(int index) {
    if (index < frontList.size()) {
      return frontList.remove(index);
    }
    int backIndex = index - frontList.size();
    return backList.remove(backIndex);
  }


  @Override
  public final void clear() {
    frontList.clear();
    backList.clear();
  }

  @Override
  public final int size() {
    return frontList.size() + backList.size();
  }
}
