/*
 * Looks up user rows in the user content provider by name, case-insensitively, either to read the
 * nick column or to test that a row exists. Each method closes its cursor in finally and turns any
 * exception into its default result.
 */
package ctrip.android.tour.im.touradd;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.ctrip.im.orm.UserColumns;

public class UserRecord {

        /**
         * Returns the nick of the first row whose name matches key, or "" when there is no row, no
         * nick column, a blank nick or an exception. A nick of "  " counts as blank and gives "",
         * while a padded nick such as " ab " is returned untrimmed. A null nick makes trim throw,
         * which the catch also turns into "".
         */
        public static String getNickName(Context ctx,String user,String key){
                Cursor person_cursor = null;
                String name="";
                try {
                    person_cursor = ctx.getContentResolver().query(UserColumns.getContentUri()
                            , new String[]{"nick"}
                            , "name=? COLLATE NOCASE"
                            , new String[]{key}
                            , null );
                    if (person_cursor != null) {
                        if (person_cursor.getCount() > 0) {
                            int nameIndex = person_cursor.getColumnIndex("nick");
                            if (nameIndex != -1) {
                                person_cursor.moveToFirst();
                                String nick = person_cursor.getString(nameIndex);
                                if(!TextUtils.isEmpty(nick.trim())){
                                    name = nick;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.d("path---", "getNickName not close");
                }finally{
                    if(person_cursor!=null){
                        person_cursor.close();
                    }
                }
                return name;
            }
        /**
         * 判断用户是否存在
         */
        public static boolean isUserExist(Context c,String user,String username){
            // True once at least one row matches username, whatever its nick; a query exception
            // leaves it false.
            boolean isExist = false;
            Cursor person_cursor=null;
            try {
                person_cursor = c.getContentResolver().query(UserColumns.getContentUri()
                        , new String[] {"nick"}
                        , "name=? COLLATE NOCASE"
                        , new String[]{username}
                        , null);
                if(person_cursor !=null){
                    if(person_cursor.getCount()>0){
                        isExist = true;
                    }
                }
            } catch (Exception e) {
                Log.d("path---", "isUserExist not close");
            }finally{
                if(person_cursor!=null){
                    person_cursor.close();
                }
            }
            return isExist;
        }
    }
