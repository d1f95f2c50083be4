/*
 * Holds everything known about one contact, filled either by AddressHelper from the contacts
 * provider or by readContactFromBuffer from a binary record. The buffer path replaces the address
 * list with one address and the name with a last-name-only entry. It then appends phones, emails
 * and URLs taken from typed entries.
 */
package com.cyvelio.android.search2.contacts;

import com.cyvelio.android.util.ByteBufferUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;

public class ContactDataField
{        
    public ContactStructuredName structuredName;
    public String latLongString;
    public ArrayList<PostalAddressField> cAddr = new ArrayList<PostalAddressField>();
    public ArrayList<String> phoneNr = new ArrayList<String>();
    public ArrayList<String> email = new ArrayList<String>();
    public ArrayList<String> url = new ArrayList<String>();
    public HashMap<String, String> organization = new HashMap<String, String>();
    public String note;
    public String nickname;
    public String bDay;
    public String annv;
    
    /**
     * This is a non-static inner class, so each instance needs an enclosing ContactDataField, as
     * in data.new ContactStructuredName().
     */
    public class ContactStructuredName 
    {
        public String firstName;
        public String lastName;
        public String middleName;
        public String displayName;
        public String prefix;
        public String suffix;
        public String phoneticFirstName;
        public String phoneticLastName;
        public String phoneticMiddleName;
        public ContactStructuredName(String lName)
        {
            lastName = lName;
        }
        public ContactStructuredName()
        {
        }
    }
    
    public void readContactFromBuffer(byte[] buf) throws IOException
    {
        ByteBuffer bb = ByteBuffer.wrap(buf);
        // Multi-byte values are read in the device's native byte order, so whatever writes the
        // buffer must use the same order.
        bb.order(ByteOrder.nativeOrder());
        readContactDataFromBuffer(bb);
    }
    
    public void readContactDataFromBuffer(ByteBuffer bb) throws UnsupportedEncodingException
    {
        PostalAddressField postalAddress = new PostalAddressField();
        
        // Record layout: latitude and longitude as doubles, ten strings from last name to
        // formatted address, an int entry count, then that many pairs of an int type and a string.
        // The getDouble and getInt reads throw BufferUnderflowException when too few bytes remain.
        postalAddress.latitude = bb.getDouble();
        postalAddress.longitude = bb.getDouble();
        
        String lastName = ByteBufferUtils.readString(bb);
        structuredName = new ContactStructuredName(lastName);
        postalAddress.street = ByteBufferUtils.readString(bb);
        postalAddress.number = ByteBufferUtils.readString(bb);
        postalAddress.postalCode = ByteBufferUtils.readString(bb);
        postalAddress.settlement = ByteBufferUtils.readString(bb);
        postalAddress.city = ByteBufferUtils.readString(bb);
        postalAddress.county = ByteBufferUtils.readString(bb);
        postalAddress.country = ByteBufferUtils.readString(bb);
        postalAddress.countryCode = ByteBufferUtils.readString(bb);
        postalAddress.formattedAddress = ByteBufferUtils.readString(bb);
                
        // Any addresses loaded earlier are discarded.
        cAddr = new ArrayList<PostalAddressField>();        
        cAddr.add(postalAddress);
        
        // A zero or negative count skips the loop.
        int count = bb.getInt();
        
        for( int i = 0; i<count; ++i)
        {            
            int type = bb.getInt();
            String field = ByteBufferUtils.readString(bb);
            // Type 0 is a phone number, 1 an email and 2 a URL. Any other type still has its
            // string read, which keeps the buffer position aligned, but the string is dropped.
            // Entries are appended to the existing lists rather than replacing them.
            switch (type)
            {
                case 0:
                    if (phoneNr == null)
                        phoneNr = new ArrayList<String>();
                    phoneNr.add(field);
                    break;
                case 1:
                    if (email == null)
                        email = new ArrayList<String>();
                    email.add(field);
                    break;
                case 2:
                    if (url == null)
                        url = new ArrayList<String>();
                    url.add(field);
                    break;
            }
        }
    }
}
