package com.dalnetix.util;

import java.util.HashMap;

/**
 * Map whose values are also kept in a linked list, so one thread can walk all values
 * (linkedListMoveToHead, then linkedListGet until null) while others add and remove.
 */
public class CinHashMap<K, V>
{
    private HashMap<K, CinLinkedNode<V>> map = new HashMap<K, CinLinkedNode<V>>();
    private CinLinkedList<V> list = new CinLinkedList<V>();

    public synchronized void add(K key, V value)
    {
        CinLinkedNode<V> old = map.put(key, list.put(value));
        if (old != null)
        {
            list.remove(old);
        }
    }

    public synchronized V get(K key)
    {
        CinLinkedNode<V> node = map.get(key);
        return node == null ? null : node.object();
    }

    public synchronized CinLinkedNode<V> remove(K key)
    {
        CinLinkedNode<V> node = map.remove(key);
        if (node != null)
        {
            list.remove(node);
        }
        return node;
    }

    public synchronized int length()
    {
        return map.size();
    }

    public void linkedListMoveToHead()
    {
        list.moveToHead();
    }

    public V linkedListGet()
    {
        CinLinkedNode<V> node = list.get();
        return node == null ? null : node.object();
    }
}
