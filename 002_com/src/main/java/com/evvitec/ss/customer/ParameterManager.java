/*
 * Holds parameter values keyed by single Byte ids, plus lists of requested parameter ids, and
 * converts both to and from a binary stream form. Requested ids live in two lists: ordinary ones,
 * which clearRequests empties, and sticky ones, which stay until clearAllRequests.
 * serialiseRequest writes a count and the ids of both lists, while deserialiseRequest refills only
 * the ordinary list. Each value is written as its id byte, a type byte from getByteForClass and
 * then the value, and deserialiseParameter reads the same type byte back to choose a reader.
 */
package com.evvitec.ss.customer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class ParameterManager {

    private HashMap _params = new HashMap ();
    private Vector _req = new Vector (), _stickies = new Vector ();

    public void clear () {
        _params.clear ();
    }

    public void add ( Byte key, Object obj ) {
        _params.put ( key, obj );
    }

    /**
     * Each id is added at most once per list, but an id added once as sticky and once as ordinary
     * sits in both lists.
     */
    public void addRequest ( Byte key, boolean sticky ) {
        if ( sticky && !_stickies.contains ( key ) )
            _stickies.add ( key );
        else if ( !sticky && !_req.contains ( key ) )
            _req.add ( key );
    }

    /**
     * With both lists empty nothing is written, not even a zero count.
     */
    void serialiseRequest ( OutputStream os ) throws IOException {
        if ( !hasRequest() )
            return;
        Utils.writeInt ( _req.size () + _stickies.size (), os );
        for ( Iterator i = _req.iterator (); i.hasNext (); )
            os.write ( ( (Byte)i.next() ).byteValue() );
        for ( Iterator i = _stickies.iterator (); i.hasNext (); )
            os.write ( ( (Byte)i.next() ).byteValue() );
    }

    void deserialiseRequest ( InputStream is ) throws IOException {
        _req.clear ();
        // Each id is one raw byte, so a read() of -1 at end of stream becomes the id -1 rather
        // than an error.
        int num = Utils.readInt ( is );
        for ( int i = 0; i < num; i ++ )
            _req.add ( new Byte ( (byte)is.read () ) );
    }

    public boolean hasRequest () {
        return !_req.isEmpty () || !_stickies.isEmpty ();
    }

    public void clearRequests () {
        _req.clear ();
    }

    public void clearAllRequests () {
        _stickies.clear ();
        _req.clear ();
    }

    /**
     * Type codes are Boolean 0, Integer 1, String 2, byte[] 3 and Date 4; anything else, null
     * included, gives -1.
     */
    private byte getByteForClass ( Object o ) {
        if ( o instanceof Boolean ) return (byte)0;
        if ( o instanceof Integer ) return (byte)1;
        if ( o instanceof String ) return (byte)2;
        if ( o instanceof byte[] ) return (byte)3;
        if ( o instanceof Date ) return (byte)4;
        return (byte)-1;
    }

    private void serialise ( Boolean i, OutputStream os ) throws IOException {
        Utils.writeInt ( i.booleanValue () ? 1 : 0, os );
    }

    private void serialise ( String o, OutputStream os ) throws IOException {
        Utils.writeString ( o, os );
    }

    private void serialise ( Integer i, OutputStream os ) throws IOException {
        Utils.writeInt ( i, os );
    }

    private void serialise ( Date d, OutputStream os ) throws IOException {
        Utils.writeDate ( d, os );
    }

    private void serialise ( byte[] barr, OutputStream os ) throws IOException {
        Utils.writeByteArray ( barr, os );
    }

    /**
     * A null or unsupported value writes no body, leaving only its type byte -1.
     */
    private void serialise ( Object o, OutputStream os ) throws IOException {
        if ( o instanceof String ) serialise ( (String)o, os );
        else if ( o instanceof Integer ) serialise ( (Integer)o, os );
        else if ( o instanceof Date ) serialise ( (Date)o, os );
        else if ( o instanceof byte[] ) serialise ( (byte[])o, os );
        else if ( o instanceof Boolean ) serialise ( (Boolean)o, os );
    }

    private void serialiseParameter ( Byte param, OutputStream os ) throws IOException {
        os.write ( param.byteValue() );
        Object ret = _params.get ( param );
        os.write ( getByteForClass ( ret ) );
        serialise ( ret, os );
    }

    /**
     * With send_all set, every stored parameter is written in the map's iteration order. Otherwise
     * only the ordinary requested ids are written, and their values are null if they were never
     * added.
     */
    void serialiseParameters (boolean send_all, OutputStream os )
                                            throws IOException {
        if ( send_all ) {
            Utils.writeInt ( _params.size(), os );
            for ( Iterator it = _params.keySet().iterator(); it.hasNext(); ) 
                serialiseParameter ( (Byte)it.next(), os );
        } else {
            Utils.writeInt ( _req.size (), os );
            for ( Iterator i = _req.iterator (); i.hasNext (); ) 
                serialiseParameter ( (Byte)i.next(), os );
        }
    }

    private Object deserialiseParameter ( InputStream is ) throws IOException {
        byte clazz = (byte)is.read ();
        // An unknown type byte, including -1, yields null and reads no body, matching how such
        // values are written.
        if ( clazz == 0 ) 
            return deserialiseBoolean ( is );
        else if ( clazz == 1 ) 
            return deserialiseInteger ( is );
        else if ( clazz == 2 ) 
            return deserialiseString ( is ); 
        else if ( clazz == 4 ) 
            return deserialiseDate ( is );
        else if ( clazz == 3 ) 
            return deserialiseByteArray ( is );
        return null;
    }

    private byte[] deserialiseByteArray ( InputStream is ) throws IOException {
        return Utils.readByteArray ( is );
    }

    private Date deserialiseDate ( InputStream is ) throws IOException {
        return Utils.readSizedDate ( is );
    }

    private String deserialiseString ( InputStream is ) throws IOException {
        return Utils.readString ( is );
    }

    private Integer deserialiseInteger ( InputStream is ) throws IOException {
        return new Integer ( Utils.readSizedInt ( is ) );
    }

    private Boolean deserialiseBoolean ( InputStream is ) throws IOException {
        // Any nonzero number reads back as true, which matches the 1 or 0 written by serialise.
        return new Boolean ( Utils.readSizedInt ( is ) != 0 );
    }

    void deserialiseParameters ( InputStream is ) throws IOException {
        int num = Utils.readInt ( is );
        for ( int i = 0; i < num; i ++ ) {
            byte b = (byte)is.read ();
            Object ob = deserialiseParameter ( is );
            // Incoming values replace stored ones with the same id, and other stored parameters
            // are kept.
            _params.put ( new Byte ( b ), ob );
        }
    }

    public Object get ( Byte key ) {
        return _params.get ( key );
    }
}
