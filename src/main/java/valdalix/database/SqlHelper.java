/*
 * Wraps SQLite access for one database file whose path is held in DB_NAME, which setDB_NAME must
 * set before any method that opens the database. Insert, Update, Delete, CreateTable and
 * DeleteTable each open the file, run one statement, print any exception it throws and close the
 * database. InsertReciteInfo and UpdateReciteInfo work on a database the caller opened and leave
 * it open. Query hands back a cursor whose close also closes its database. The static fields hold
 * table names.
 */
package valdalix.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class SqlHelper {
    /**
     * Passed unchanged to openOrCreateDatabase; null until setDB_NAME is called.
     */
    private String DB_NAME;
    static public String WORD_TABLE = "LinsenaMaster";
    static public String DICT_TABLE = "Words";
    static public String BOOK_TABLE = "LinsenaStore";
    static public String CHOICE_TABLE = "LinsenaSlave";
    static public String BOOK_CONFIG = "StoreConfig";
    static public String EXAMPLE_TABLE = "Example";

    public void setDB_NAME(String DB_NAME) {
        this.DB_NAME = DB_NAME;
    }
    public String getDB_NAME(){
        return DB_NAME;
    }
    
    /**
     * Uses the caller's open database and leaves it open, so several inserts can share one
     * connection.
     */
    public void InsertReciteInfo(SQLiteDatabase db,String TableName, ContentValues values){
        try
        {
        	db.insert(TableName, null, values);

        } catch (Exception e){
            e.printStackTrace();
        }                
    }
    
    public void Insert(String TableName, ContentValues values){
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(DB_NAME, null);
        try
        {
        	db.insert(TableName, null, values);
        } catch (Exception e){
            e.printStackTrace();
        }
        db.close();
    }



    /**
     * Creates a table for word rows: ID, SPELLING, MEANNING and LIST are required text columns,
     * and PHONETIC_ALPHABET is optional. There is no primary key. If the table already exists,
     * execSQL throws, and the exception is printed and ignored.
     */
    public void CreateTable(String table_name){
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(DB_NAME, null);
        StringBuffer sb = new StringBuffer();
        sb.append("CREATE TABLE ");
        sb.append(table_name);
        sb.append(" ( ");
        sb.append("ID text not null, ");
        sb.append("SPELLING text not null , ");
        sb.append("MEANNING text not null, ");
        sb.append("PHONETIC_ALPHABET text, ");
        sb.append("LIST text not null);");

        try {
            db.execSQL(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.close();
    }
    
    
    /**
     * Same as Update, but on a database the caller owns, which stays open afterwards.
     */
    public void UpdateReciteInfo(SQLiteDatabase db, String TableName, ContentValues values, String whereClause, String[] whereArgs){
        try
        {
         db.update(TableName, values, whereClause, whereArgs);
         
        } catch (Exception e){
            e.printStackTrace();
        }        
    }
    
    
    public void Update(String TableName, ContentValues values, String whereClause, String[] whereArgs){
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(DB_NAME, null);
        try
        {
         db.update(TableName, values, whereClause, whereArgs);
        } catch (Exception e){
            e.printStackTrace();
        }    
        db.close();
    }


    /**
     * Returns null if the query fails, after closing the database. On success the caller must
     * close the returned cursor, because that is the only place the database gets closed.
     */
    public Cursor Query(String TableName, String[] columns, String where, String[] whereArgs, String groupby,
            String having, String orderby){
        Cursor c = null;
        final SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(DB_NAME, null);
        try {
            // 结果超出游标的第一个窗口时还要从库中续读，所以库在游标关闭时才关闭
            c = new CursorWrapper(db.query(TableName, columns, where, whereArgs, groupby, having, orderby)) {
                @Override
                public void close() {
                    super.close();
                    db.close();
                }
            };
            // Logs how many rows the query matched.
            Log.i("countofcursor=",""+c.getCount());
        } catch (Exception e) {
            e.printStackTrace();
            db.close();
        }
        return c;
    }

    /**
     * A null whereClause deletes every row of the table.
     */
    public void Delete(String TableName, String whereClause, String[] whereArgs){
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(DB_NAME, null);
        try {
            db.delete(TableName, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.close();
    }
    
    
    /**      drop table **/
    public void DeleteTable(String table_name){
        // Dropping a table that does not exist makes execSQL throw. The exception is printed, and
        // the log line below is skipped.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(DB_NAME, null);
        StringBuffer sb = new StringBuffer();
        sb.append("drop table ");
        sb.append(table_name);
        try 
        {
        	db.execSQL(sb.toString());
        	Log.i("linsenaPrimer1=",sb.toString());
        	
        } catch (Exception e) 
        {
            e.printStackTrace();
        }
        db.close();
    }
}
