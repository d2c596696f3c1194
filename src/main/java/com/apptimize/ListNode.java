/*
 * Immutable singly linked list node. fromList turns a java.util.List into a chain that keeps the
 * same order.
 */
package com.apptimize;

import java.util.List;

public class ListNode<E> {
    private final E value;
    private final ListNode<E> next;

    public ListNode(E value, ListNode<E> next) {
        this.value = value;
        this.next = next;
    }

    /**
     * Recursion depth equals the list size, and an empty list gives null. For example, [a, b]
     * becomes node(a, node(b, null)).
     */
    private static <E> ListNode<E> buildFrom(List<E> list, int index) {
        if (index == list.size()) {
            return null;
        }

        return new ListNode<E>(list.get(index), buildFrom(list, index + 1));
    }

    public static <E> ListNode<E> fromList(List<E> list) {
        return buildFrom(list, 0);
    }

    public E getValue() {
        return value;
    }

    public ListNode<E> getNext() {
        return next;
    }
}
