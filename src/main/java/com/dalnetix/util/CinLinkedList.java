package com.dalnetix.util;

/**
 * Doubly linked list whose callers keep the nodes: put adds at the head, kick moves a node back to
 * the head, takeAwayLast removes the oldest. moveToHead and get walk the list with one cursor; a
 * node removed while the walk is on it is stepped over.
 */
public class CinLinkedList<K>
{
    private CinLinkedNode<K> head;
    private CinLinkedNode<K> tail;
    private CinLinkedNode<K> cursor;

    public synchronized CinLinkedNode<K> put(K object)
    {
        CinLinkedNode<K> node = new CinLinkedNode<K>(object);
        addFirst(node);
        return node;
    }

    public synchronized void kick(CinLinkedNode<K> node)
    {
        if (node == null || node.list != this || node == head)
        {
            return;
        }
        unlink(node);
        addFirst(node);
    }

    public synchronized void remove(CinLinkedNode<K> node)
    {
        if (node == null || node.list != this)
        {
            return;
        }
        unlink(node);
        node.list = null;
    }

    public synchronized CinLinkedNode<K> takeAwayLast()
    {
        CinLinkedNode<K> node = tail;
        if (node != null)
        {
            remove(node);
        }
        return node;
    }

    public synchronized void moveToHead()
    {
        cursor = head;
    }

    public synchronized CinLinkedNode<K> get()
    {
        CinLinkedNode<K> node = cursor;
        if (node != null)
        {
            cursor = node.next;
        }
        return node;
    }

    private void addFirst(CinLinkedNode<K> node)
    {
        node.list = this;
        node.previous = null;
        node.next = head;
        if (head != null)
        {
            head.previous = node;
        }
        head = node;
        if (tail == null)
        {
            tail = node;
        }
    }

    private void unlink(CinLinkedNode<K> node)
    {
        if (cursor == node)
        {
            cursor = node.next;
        }
        if (node.previous != null)
        {
            node.previous.next = node.next;
        }
        else
        {
            head = node.next;
        }
        if (node.next != null)
        {
            node.next.previous = node.previous;
        }
        else
        {
            tail = node.previous;
        }
        node.next = null;
        node.previous = null;
    }
}
