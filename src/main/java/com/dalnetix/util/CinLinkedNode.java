/*
 * Holds one fixed value plus package-visible next, previous and owning-list links for a doubly
 * linked list.
 */
package com.dalnetix.util;

public class CinLinkedNode<K> {

    private K object;

    public CinLinkedNode(K object) {
        super();
        this.object = object;
    }

    CinLinkedNode<K> next;
    CinLinkedNode<K> previous;
    CinLinkedList<K> list;

    public K object() {
        return object;
    }
}
