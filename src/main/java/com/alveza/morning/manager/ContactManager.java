/*
 * Loads every device contact ordered by display name, pairs each with its first phone number, and
 * delivers the list of Contact beans inside a ContactsEvent posted on the default EventBus rather
 * than returning it. All queries run on the calling thread, with one extra phone query per
 * contact.
 */
package com.alveza.morning.manager;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.alveza.morning.controller.bean.Contact;
import com.alveza.morning.controller.event.ContactsEvent;
import com.alveza.morning.utils.LogUtils;
import com.alveza.morning.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ContactManager {

    public static void findAll(Context context) {
        List<Contact> ret = new ArrayList<Contact>();
        ContentResolver cr = context.getContentResolver();
        //获得联系人
        Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null,
                null, "display_name COLLATE LOCALIZED ASC");
        // An empty contacts table skips the loop, so an event carrying an empty list is still
        // posted.
        if(cursor.moveToFirst()){
            do{
                int idNum = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                //获取联系人的电话号码，一个联系人可能有多个电话号码。无电话号码的，account为空
                String account = "";
                // Only the first row of this per-contact query is used, so a contact with several
                // numbers keeps just one and a contact with none keeps the empty account.
                Cursor phonecursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + idNum,
                        null, null);
                if(phonecursor.moveToFirst()){
                    account = phonecursor.getString(phonecursor.getColumnIndex(
                            ContactsContract.CommonDataKinds.Phone.NUMBER));
                    LogUtils.d("Custom:",account);
                }
                // Closed on each iteration so phone cursors do not pile up while the outer cursor
                // is still open.
                phonecursor.close();

                Contact contact = new Contact();
                contact.setRelation(3);
                contact.setNickname(name);
                contact.setAccount(StringUtils.format(account));

                ret.add(contact);
            }while(cursor.moveToNext());
        }
        cursor.close();
        ContactsEvent contactsEvent = new ContactsEvent();
        contactsEvent.contacts = ret;
        EventBus.getDefault().post(contactsEvent);
    }
}
