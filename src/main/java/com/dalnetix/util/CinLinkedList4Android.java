/*
 * Keeps long ids in a linked list alongside a map from id to its node, so put finds an existing
 * entry without scanning the list. A new id is appended through list.put, and a repeated id is
 * handed to list.kick instead. getLast takes the last node off and also drops it from the map,
 * keeping both structures in step.
 */
package com.dalnetix.util;

import java.util.concurrent.ConcurrentHashMap;

public class  CinLinkedList4Android  {

    CinLinkedList<Long> list = new CinLinkedList<Long>();
    ConcurrentHashMap<Long, CinLinkedNode<Long>> hash = new ConcurrentHashMap<Long, CinLinkedNode<Long>>();

    public long getLast()
    {
        CinLinkedNode<Long>  node = list.takeAwayLast();
        hash.remove(node.object());
        return node.object().longValue();

    }

    public void printAll()
    {
        list.moveToHead();
        CinLinkedNode node;
        while((node=list.get())!=null)
        {
            System.out.println("list:"+node.object());
        }
    }

    public void put(long cin)
    {
        CinLinkedNode<Long> node = hash.get(cin);
        if(node!=null)
        {
            list.kick(node);
        }else
        {
            node = list.put(cin);
            hash.put(cin, node);
        }
    }

    public void remove(long cin)
    {
        CinLinkedNode<Long> node = hash.remove(cin);
        list.remove(node);
    }
}
