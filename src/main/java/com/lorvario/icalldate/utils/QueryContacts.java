/*
 * Reads every phone row from the Android contacts provider on this thread and builds two results.
 * The first is a map from number, with spaces and dashes removed, to display name, published as
 * ICallApplication.CONTACTS. The second is a list of ContactBeans holding number, raw contact id,
 * index letter and pinyin initials, saved to "contact.out". Message 1 goes to the handler only
 * after the file is written.
 */
package com.lorvario.icalldate.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lorvario.icalldate.ICallApplication;
import com.lorvario.icalldate.utils.bean.ContactBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 查询联系人
 */
public class QueryContacts extends Thread {
    private Context context;
    private Handler handler;

    public QueryContacts(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void run() {
        new ContactUtil().getContact(context);
    }

    public class ContactUtil {

        /**
         * 获取联系人
         * 
         * @param context
         */
        public void getContact(Context context) {
            List<ContactBean> contactlist = new ArrayList<ContactBean>();
            Map<String, String> contacts = new HashMap<String, String>();
            ContentResolver cr = context.getContentResolver();
            Uri uri = Uri.parse("content://com.android.contacts/data/phones");
            String[] ss = { "_id", "display_name", "data1" };
            Cursor cursorP = cr.query(uri, null, null, null, null);
            ContactBean bean;
            // Counts the rows taken, giving each bean a 1-based id.
            int k = 0;
            while (cursorP.moveToNext()) {
                String Number = cursorP.getString(cursorP
                        .getColumnIndex("data1"));
                String name = cursorP.getString(cursorP
                        .getColumnIndex("display_name"));
                String contactId = cursorP.getString(cursorP
                        .getColumnIndex("raw_contact_id"));
                boolean flag = true;
                if (!flag)
                    continue;
                k += 1;
                // For a duplicate number, the map keeps the last row's name, while the list keeps
                // one bean per row. The E164 form also drops "+", so "+86 123-4567" is keyed as
                // "+861234567" but stored as E164 "861234567".
                contacts.put(Number.replace(" ", "").replace("-", ""), name);
                bean = new ContactBean();
                bean.setE164(Number.replace(" ", "").replace("-", "")
                        .replace("+", ""));
                // 关联联系人ID
                bean.setContactId(contactId);
                // 获取首字母分组
                if (!TextUtils.isEmpty(name)) {
                    // The index letter is the first letter of the first pinyin reading, the
                    // character itself when it is a letter, and "#" otherwise or when pinyin4j has
                    // no reading. A null or empty name leaves both type name and pinyin name
                    // unset.
                    if (isChinese(name.charAt(0))) {
                        String[] pinyin = PinyinHelper
                                .toHanyuPinyinStringArray(name.charAt(0));
                        if (pinyin != null) {
                            // 设置姓名缩写
                            bean.setTypeName(pinyin[0].charAt(0) + "");
                        } else {
                            bean.setTypeName("#");
                        }
                    } else {
                        if (Character.isLetter(name.charAt(0))) {
                            bean.setTypeName(name.charAt(0) + "");
                        } else {
                            bean.setTypeName("#");
                        }
                    }
                    // 设置姓名缩写结束
                    // 获取汉字拼音首字母组合
                    String pinyinName = "";
                    int len = name.length();
                    String[] pys;
                    // Only characters with a reading add a letter each, so "名字" gives "mz" and
                    // Latin letters or digits are skipped.
                    for (int j = 0; j < len; j++) {
                        if (isChinese(name.charAt(j))) {
                            if ((pys = (PinyinHelper
                                    .toHanyuPinyinStringArray(name.charAt(j)))) != null)
                                pinyinName = pinyinName + (pys)[0].charAt(0);
                        }
                    }
                    bean.setPinyinName(pinyinName);
                }
                bean.setName(name);
                bean.setId(k);
                contactlist.add(bean);
            }
            cursorP.close();
            ICallApplication.CONTACTS = contacts;
            // Utils.AddContacts runs when the map lacks this number or maps it to another name.
            String ycs = contacts.get("13000000000");
            if (ycs == null || !ycs.equals("呼我语音验证码来电")) {
                Utils.AddContacts(context);
            }
            FileUtils.fileSave(context, contactlist, "contact.out");
            System.out.println("size ==" + contactlist.size());
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
        }

    }

    String dialChars = "+0123456789#*";

    
    /**
     * 判断汉字
     * 
     * @param c
     * @return
     */
    private static boolean isChinese(char c) {
        // Any code in this range counts, so callers ask pinyin4j for a reading and fall back to
        // "#" or skip the character when none comes back.
        int v = (int) c;
        return (v >= 913 && v <= 65509);
    }

}
