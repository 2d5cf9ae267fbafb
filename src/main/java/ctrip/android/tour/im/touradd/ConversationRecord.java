/*
 * Reads and writes the is_block flag of a conversation row through the conversation content
 * provider, matching owner_id and pertner_id case-insensitively. Both methods return false at once
 * on a null context or an empty id.
 */
package ctrip.android.tour.im.touradd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.ctrip.im.orm.ConversationColumns;

public class ConversationRecord {
    /**
     * Returns true only when the first matching row has is_block equal to 1; no row, a missing
     * column, any other value or a query exception all leave i at 0 and give false. The cursor is
     * closed on every path by the finally block.
     */
    public static boolean queryBlockState(Context ctx,String user,String parner){
        int i=0;
        Cursor person_cursor = null;
        if(TextUtils.isEmpty(user) || TextUtils.isEmpty(parner) || ctx == null){
            return false;
        }
        try {
            person_cursor = ctx.getContentResolver().query(ConversationColumns.getContentUri()
                    , new String[] {"is_block"}, "owner_id=? COLLATE NOCASE AND pertner_id=? COLLATE NOCASE"
                    , new String[]{user, parner}
                    , null);
            if(person_cursor != null){
                if(person_cursor.getCount() > 0){
                    int block_index = person_cursor.getColumnIndex("is_block");
                    if(block_index != -1){
                        person_cursor.moveToFirst();
                        i = person_cursor.getInt(block_index);
                    }
                }
            }

        } catch (Exception e) {
            Log.d("path---", "queryBlockState not close");
        }finally{
            if(person_cursor!=null){
                person_cursor.close();
            }
        }
        return i==1;
    }

    /**
     * Stores 1 for true and 0 for false. Any count from update other than -1, including 0 when no
     * row matched, is reported as success; an exception gives false.
     */
    public static  boolean updateBlockState(Context ctx,boolean state,String user,String partener){

        if(TextUtils.isEmpty(user) || TextUtils.isEmpty(partener) || ctx == null){
            return false;
        }
        try {
            ContentValues cv = new ContentValues();
            if(state){
                cv.put("is_block", 1);
            }else{
                cv.put("is_block", 0);
            }
            int uri = ctx.getContentResolver().update(ConversationColumns.getContentUri(), cv, "owner_id=? COLLATE NOCASE AND pertner_id=? COLLATE NOCASE", new String[]{user,partener});
            if(uri != -1){
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }
}
