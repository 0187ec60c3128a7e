/*
 * Wraps a window of length bytes starting at index inside a parent array that stays shared. get
 * copies the window out into a new array, and set writes into the parent in place.
 */
package com.evvitec.ss.customer;

class Slice {
    
    protected byte[] parent = null;
    protected int index;
    protected int length;

    public Slice(byte[] _parent, int _index, int _length) 
    { 
        parent = _parent; index = _index; length = _length; 
    }

    public Slice(byte[] _parent) 
    { 
        parent = _parent; index = 0; length = parent.length; 
    }

    public byte[] parent() 
    { 
        return parent; 
    }

    public int length() 
    { 
        return length; 
    }

    public int index() 
    { 
        return index; 
    }

    public byte[] get() 
    {
        byte data[] = new byte[length];
        for (int i = 0; i < length; i++) 
            data[i] = parent[index + i];

        return data;
    }

    /**
     * Copies exactly length bytes from the front of data. A shorter array throws
     * ArrayIndexOutOfBoundsException, and any extra bytes are ignored.
     */
    public void set(byte data[]) 
    {
        for (int i = 0; i < length; i++) {
            parent[index + i] = data[i];
        }
    }
}
