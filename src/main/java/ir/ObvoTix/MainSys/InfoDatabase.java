/*
 * Runs SQL against one of two SQLite files under StoragePaths.PathSave, opening the file anew for
 * each call. Statements are executed and the file is closed again, while the query methods return
 * a Cursor on a database left open. Commands that mention the message tables go to the SMS file
 * and all others to the main file. Both paths are fixed when the class first loads, so
 * StoragePaths.PathSave must be set before that.
 */
package ir.ObvoTix.MainSys;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class InfoDatabase {
static SQLiteDatabase DB;
public static String PathSQL = (StoragePaths.PathSave + "/" + "InfoDataZibV72" + ".db");
public static String PathSQLSMS = (StoragePaths.PathSave + "/" + "SMSV7" + ".db");
@SuppressLint("DefaultLocale")
public static void RunQuery(String Command){
// The match ignores case and needs a leading space, so "DELETE FROM tmessage" and "SELECT * FROM
// TMessageM" both go to the SMS file, while "UPDATE TSettingApp SET VAL=1" goes to the main file.
if (Command.toUpperCase().indexOf(" TMESSAGE", 0) >= 0){
DB = SQLiteDatabase.openDatabase(PathSQLSMS, null, SQLiteDatabase.CREATE_IF_NECESSARY);}
else
{
DB = SQLiteDatabase.openDatabase(PathSQL, null, SQLiteDatabase.CREATE_IF_NECESSARY);}
DB.execSQL(Command);
DB.close();
}
public static void RunQuery(String Command, String Path){
SQLiteDatabase DB = SQLiteDatabase.openDatabase(Path, null, SQLiteDatabase.CREATE_IF_NECESSARY);
DB.execSQL(Command);
DB.close();
}
@SuppressLint("DefaultLocale")
public static Cursor RunQueryWithResult(String Command){
SQLiteDatabase DB;
if (Command.toUpperCase().indexOf(" TMESSAGE", 0) >= 0){
DB = SQLiteDatabase.openDatabase(PathSQLSMS, null, SQLiteDatabase.CREATE_IF_NECESSARY);}
else
{
DB = SQLiteDatabase.openDatabase(PathSQL, null, SQLiteDatabase.CREATE_IF_NECESSARY);}
// DB stays open because the returned Cursor still reads from it.
return DB.rawQuery(Command, null);
}
/**
 * The VAL of the TSettingApp row ID in the main file, or null; throws when the table can't be read.
 */
public static String ReadSetting(String ID){
SQLiteDatabase DB = SQLiteDatabase.openDatabase(PathSQL, null, SQLiteDatabase.OPEN_READONLY);
try{
Cursor C = DB.rawQuery("Select VAL from TSettingApp where ID=?", new String[]{ID});
// Only the first matching row is read, so when IDs repeat, the row SQLite returns first wins.
String VAL = C.moveToNext() ? C.getString(0) : null;
C.close();
return VAL;
}
finally{DB.close();}
}
public static Cursor RunQueryWithResult(String Command, String Path){
SQLiteDatabase DB = SQLiteDatabase.openDatabase(Path, null, SQLiteDatabase.CREATE_IF_NECESSARY);
return DB.rawQuery(Command, null);
}
public static void RunQueryForCreate(){
try{
// Opening with CREATE_IF_NECESSARY and closing at once only makes sure the file exists; any
// failure is swallowed.
SQLiteDatabase DB = SQLiteDatabase.openDatabase(PathSQL, null, SQLiteDatabase.CREATE_IF_NECESSARY);
DB.close();
}
catch(Exception Ex)  {}
}
public static void RunQueryForCreate(String Path){
try{
SQLiteDatabase DB = SQLiteDatabase.openDatabase(Path, null, SQLiteDatabase.CREATE_IF_NECESSARY);
DB.close();
}
catch(Exception Ex)  {}
}
public static void CreateDataBaseSMS(){
try{
SQLiteDatabase DB = SQLiteDatabase.openDatabase(PathSQLSMS, null, SQLiteDatabase.CREATE_IF_NECESSARY);
try{
// If TMessage already exists, this throws, the fallback below throws too, and the method returns,
// so a repeat call leaves the file unchanged.
DB.execSQL("CREATE TABLE [TMessage] ([ID] INT, [Message] NVARCHAR, [Sender] NVARCHAR, [IDFolder] INTEGER, [Read] BOOLEAN, [Like] INTEGER, [Send] BOOLEAN, [Favorit] BOOLEAN)"); 
}
catch(Exception Ex)  {
// Fall back to Text columns when NVARCHAR is rejected
try{
DB.execSQL("CREATE TABLE [TMessage] ([ID] INT, [Message] Text, [Sender] Text, [IDFolder] INTEGER, [Read] BOOLEAN, [Like] INTEGER, [Send] BOOLEAN, [Favorit] BOOLEAN)");
DB.execSQL("CREATE TABLE [TMessageM] ([ID] Text, [Text] Text, [Count] int)");
DB.execSQL("CREATE TABLE [TSettingApp] ([ID] Text, [VAL] Text)");
DB.close();
return;
}
catch(Exception Ex2){DB.close();return;}
}
try{
DB.execSQL("CREATE TABLE [TMessageM] ([ID] NVARCHAR, [Text] NVARCHAR ,[Count] int)");
DB.execSQL("CREATE TABLE [TSettingApp] ([ID] NVARCHAR, [VAL] NVARCHAR)");
DB.close();
}
catch(Exception Ex)  {return;}
}
catch(Exception Ex)  {return;} 
}
}
