package ir.ObvoTix.MainSys;

import android.content.Context;

import java.net.URLEncoder;

/**
 * The app's client of its backend. Every call is
 * GET bd()+"Mproject/Service.asmx/<Method>?S=<serial>&<Name>=<value>..." and its reply is the
 * payload of an ASMX string; "-10" means no data (null).
 */
public class ServerApi {

	/** The screen in front; set by every screen. */
	public static Context activeContext;
	public static Context css;
	public static String VersionSoft = "14.5";

	/** Whether there is memory enough for pictures in the lists. */
	public static boolean HightMemory() {
		return Runtime.getRuntime().maxMemory() >= 16 * 1024 * 1024;
	}

	/** Calls Method with name/value pairs and returns the payload, or null for "-10". */
	static String Call(String Method, String... NamesAndValues) throws Exception {
		StringBuilder url = new StringBuilder(StoragePaths.bd() + "Mproject/Service.asmx/" + Method
				+ "?S=" + URLEncoder.encode(String.valueOf(StoragePaths.SD()), "UTF-8"));
		for (int i = 0; i + 1 < NamesAndValues.length; i += 2)
			url.append('&').append(NamesAndValues[i]).append('=')
					.append(URLEncoder.encode(NamesAndValues[i + 1], "UTF-8"));
		return Payload(UrlDownloader.DownloadFromUrl(StoragePaths.PathSave, url.toString()));
	}

	/** The text between the first "\">" and the last "</"; "-10" gives null. */
	static String Payload(String Data) {
		String s = Data.substring(Data.indexOf("\">") + 2, Data.lastIndexOf("</"));
		return s.compareTo("-10") == 0 ? null : s;
	}

	/** Sends the registration; "1" = stored, else a message. */
	public static String SaveUser(String Name, String Email, String City, String Mobile,
			String Moaref) throws Exception {
		return Call("SaveUser", "Name", Name, "Email", Email, "City", City, "Mobile", Mobile,
				"Moaref", Moaref);
	}

	/**
	 * The counts of new items, newer than the cursors kept in TSettingApp:
	 * App~CMusic~CClip~PicArtist~P1~P2~Q1..Q5~Uplod~Inbox~CSMS1..CSMS8.
	 */
	public static String CountNew() throws Exception {
		String[] rows = { "LastApp", "LastMusic", "LastClip", "LastPicArtist", "Upload", "LastSMS1",
				"LastSMS2", "LastSMS3", "LastSMS4", "LastSMS5", "LastSMS6", "LastSMS7", "LastSMS8" };
		String[] args = new String[rows.length * 2];
		for (int i = 0; i != rows.length; i++) {
			args[2 * i] = rows[i];
			String cursor = InfoDatabase.ReadSetting(rows[i]);
			args[2 * i + 1] = cursor == null ? "0" : cursor;
		}
		return Call("CountNew", args);
	}

	/** Users who liked (Type 2, 7) or disliked (3, 8) a Q&A row or SMS: rows userId~name~pic, 20 a page. */
	public static String ListLiker(String Code, int Type, String LastRow) throws Exception {
		return Call("ListLiker", "Code", Code, "Type", String.valueOf(Type), "LastRow", LastRow);
	}

	/** Changes the display name; "1" = done, else the text to show. */
	public static String ChangeUserName(String Name) throws Exception {
		return Call("ChangeUserName", "Name", Name);
	}

	/** The conversations, newest first: rows partnerId~name~pic~unread~lastDate. */
	public static String ListSandogh(String LastRow) throws Exception {
		return Call("ListSandogh", "LastRow", LastRow);
	}

	/** A page of one conversation: ID×text×date×dir×read records, then ×flag. */
	public static String ListSandoghMessage(String IDMessage, String LastRow) throws Exception {
		return Call("ListSandoghMessage", "IDMessage", IDMessage, "LastRow", LastRow);
	}

	/** Sends a text to a target such as "SEM~`<partner>"; true when stored. */
	public static boolean SendSMS(String target, String body) throws Exception {
		return "1".equals(Call("SendSMS", "target", target, "body", body));
	}

	/** Deletes a chat message. */
	public static String RemoveEmail(String id) throws Exception {
		return Call("RemoveEmail", "id", id);
	}

	/** url~name~extra of an uploaded file; mode 0 in-app, 1 download manager. */
	public static String DownloadUploaded(int fileId, int mode) throws Exception {
		return Call("DownloadUploaded", "fileId", String.valueOf(fileId), "mode", String.valueOf(mode));
	}

	/**
	 * A page of SMS rows ID~Name~Pic~Text~Like~DisLike after the row Last ("0" = from the top) of
	 * category Code: Type 0 newest, 1 favourites, 2 mine, 3 best, 4 search in all categories.
	 */
	public static String ListSMSs(String Search, int Code, String Last, int Type) throws Exception {
		return Call("ListSMSs", "Search", Search, "Code", String.valueOf(Code), "Last", Last, "Type", String.valueOf(Type));
	}

	/** Likes an SMS and adds it to the favourites ("1"), dislikes it ("0") or removes it from them ("2"). */
	public static String SendPlasMines(String id, String action) throws Exception {
		return Call("SendPlasMines", "id", id, "action", action);
	}

	/** Deletes an own upload; the text to show. */
	public static String DeleteUploadbyID(int id) throws Exception {
		return Call("DeleteUploadbyID", "id", String.valueOf(id));
	}

	/** A page of the market: rows id~name~size~subject~up~down~downloads after LastRow (Type 0 latest, 100 Iranian, else a category). */
	public static String ListApp(String Search, int Type, String Sort, String LastRow, String Count) throws Exception {
		return Call("ListApp", "Search", Search, "Type", String.valueOf(Type), "Sort", Sort, "LastRow", LastRow, "Count", Count);
	}

	/** The apps that have an update, rows as ListApp. */
	public static String ListAppUp() throws Exception {
		return Call("ListAppUp");
	}

	/** HEADER`ROWS: HEADER (first page of the default list) at most 5 pairs itemId~imageName, ROWS pairs id~title. */
	public static String ListMusic(String Search, int Type, String LastRow, int Album, int Video) throws Exception {
		return Call("ListMusic", "Search", Search, "Type", String.valueOf(Type), "LastRow", LastRow, "Album",
				String.valueOf(Album), "Video", String.valueOf(Video));
	}

	/** name~album~english~persian~demoUrl~siteUrl~address of a music item. */
	public static String MusicDetail(String ID) throws Exception {
		return Call("MusicDetail", "ID", ID);
	}

	/** Galleries of a type (0 all): rows id~title~count (count = pictures). */
	public static String ListPicture(String Search, int Type, String LastRow) throws Exception {
		return Call("ListPicture", "Search", Search, "Type", String.valueOf(Type), "LastRow", LastRow);
	}

	/** A page of clips of a Type (0 all, 1..6 a category) after LastRow: rows id~name~size~views; Search "0" = none. */
	public static String ListMovi(String Search, int Type, String LastRow) throws Exception {
		return Call("ListMovi", "Search", Search, "Type", String.valueOf(Type), "LastRow", LastRow);
	}

	/** url~image~title of a clip; Play 2 stream, 0 in-app download, 1 download manager. */
	public static String DownClip(String ID, int Play) throws Exception {
		return Call("DownClip", "ID", ID, "Play", String.valueOf(Play));
	}

	/** "1" = nothing to show, else a text for a dialog. */
	public static String ActiveNazar() throws Exception {
		return Call("ActiveNazar");
	}

	/** details~screenshotCount~package of an app. */
	public static String DetailsApp(String ID) throws Exception {
		return Call("DetailsApp", "ID", ID);
	}

	/** The apk URL of an app, or "-2" when the download quota is used up. */
	public static String DownloadApp(String ID) throws Exception {
		return Call("DownloadApp", "ID", ID);
	}

	/** A page of an app's comments, newest first: rows name~text~date. */
	public static String ListCommandApp(String CodeApp, String LastRow) throws Exception {
		return Call("ListCommandApp", "CodeApp", CodeApp, "LastRow", LastRow);
	}

	/** Today's TV guide: rows id~name~type~genre~command~end~date~time~channel. */
	public static String ListTV() throws Exception {
		return Call("ListTV");
	}

	/** A Hafez fortune: the poem and its meaning as plain text. */
	public static String FalHafez() throws Exception {
		return Call("FalHafez");
	}

	/** The fortune of a birth month 0..11 (Farvardin..Esfand). */
	public static String FalDay(int Month) throws Exception {
		return Call("FalDay", "Month", String.valueOf(Month));
	}

	/** A page of ringback tones of a carrier (0 Irancell, 1 MCI) after LastRow: rows id~title~singer~code. */
	public static String ListPishvaz(int My, String LastRow) throws Exception {
		return Call("ListPishvaz", "My", String.valueOf(My), "LastRow", LastRow);
	}

	/** A page of shared files (Type 0 = all, My 1 = mine, Search "0" = none), newest first after LastRow: rows id~name~size~icon~owner. */
	public static String ListUP(String Search, int Type, String Sort, String LastRow, int My) throws Exception {
		return Call("ListUP", "Search", Search, "Type", String.valueOf(Type), "Sort", Sort, "LastRow", LastRow, "My", String.valueOf(My));
	}

	/** The description of a shared file; mode 1 (to edit it) gives "NULL" when S does not own it. */
	public static String ViewUploadComand(int id, int mode) throws Exception {
		return Call("ViewUploadComand", "id", String.valueOf(id), "mode", String.valueOf(mode));
	}

	/** The file types that hold shared files: pairs id~name. */
	public static String ListTypeUp() throws Exception {
		return Call("ListTypeUp");
	}

	/** A summary of the files S has sent, by section. */
	public static String ReadSizeFileSend() throws Exception {
		return Call("ReadSizeFileSend");
	}

	/** Deletes the files S has sent (1 unfinished, 2 Q&A, 3 shared, 4 inbox, 10 all); the text to show. */
	public static String RemoveFileAll(int mode) throws Exception {
		return Call("RemoveFileAll", "mode", String.valueOf(mode));
	}

	/** The most visited news of a folder, of yesterday (Today 0) or today (1): pairs id~text. */
	public static String TopNews(String Folder, int Today) throws Exception {
		return Call("TopNews", "Folder", Folder, "Today", String.valueOf(Today));
	}

	/** The news of a folder, newest first, older than the id LastRow ("0" = from the newest): pairs id~text. */
	public static String ListNews(String Folder, String LastRow) throws Exception {
		return Call("ListNews", "Folder", Folder, "LastRow", LastRow);
	}

	/** Full URLs of the pictures of a news item, "~"-separated: picture Code, or all for "0"; "" = none. */
	public static String DownloadImageIT(String ID, String Code) throws Exception {
		return Call("DownloadImageIT", "ID", ID, "Code", Code);
	}

	/** The path, relative to bd(), of the first picture of news Code; "" = none. */
	public static String DownloadImage(int Code) throws Exception {
		return Call("DownloadImage", "Code", String.valueOf(Code));
	}

	/** The subscription options: label1~label2~label3~end date of the subscription (y/m/d). */
	public static String ListBuy1() throws Exception {
		return Call("ListBuy1");
	}

	/** The ticket options: label1~label2~label3~ticket count. */
	public static String ListBuy2() throws Exception {
		return Call("ListBuy2");
	}

	/** The bank page URL for paying option Code (1..3 months, 10..12 tickets); null when refused. */
	public static String CreateURLPay(String Code, String X) throws Exception {
		return Call("CreateURLPay", "Code", Code, "X", X);
	}

	/** The user's points, as text to show. */
	public static String InputInformatinEmtyaz() throws Exception {
		return Call("InputInformatinEmtyaz");
	}

	/** The SMS pack: "1~<url>" of the pack file, or "0~<text to show>". */
	public static String LinkDSMS() throws Exception {
		return Call("LinkDSMS");
	}

	/** Questions of a category (CodeShow 1..5, 100 mine, 101 answered by me, 200 search; Search "0" = none):
	 * rows id~text~pic~like~command~accept~top, null = end. */
	public static String ListQ(String Search, int CodeShow, String LastRow) throws Exception {
		return Call("ListQ", "Search", Search, "CodeShow", String.valueOf(CodeShow), "LastRow", LastRow);
	}

	/** A page of a Q&A thread from the row LastID on: key~id~text~pic rows, then ~flag. */
	public static String ListQR(String CodeList, String LastID, String Count, int Sorting, int PicMode) throws Exception {
		return Call("ListQR", "CodeList", CodeList, "LastID", LastID, "Count", Count, "Sorting", String.valueOf(Sorting), "PicMode", String.valueOf(PicMode));
	}

	/** The text of an own Q&A row to edit; "-1" = not allowed. */
	public static String EditQ(String id) throws Exception {
		return Call("EditQ", "id", id);
	}

	/** Deletes an own Q&A row; "-1" = not allowed. */
	public static String RemoveR(String id) throws Exception {
		return Call("RemoveR", "id", id);
	}

	/** Likes ("1") or dislikes ("-1") a Q&A row; -1 = not allowed. */
	public static int PlasQR(int id, String like) throws Exception {
		return Integer.parseInt(Call("PlasQR", "id", String.valueOf(id), "like", like));
	}

	/** A friend request to the author of a Q&A row; the text to show. */
	public static String SendFriendQuestion(String id) throws Exception {
		return Call("SendFriendQuestion", "id", id);
	}

	/** url~name~extra of a Q&A attachment; mode 0 in-app, 1 download manager. */
	public static String DownloadUploadedQ(String attId, int mode) throws Exception {
		return Call("DownloadUploadedQ", "attId", attId, "mode", String.valueOf(mode));
	}

	/** The user's feedback, newest first: rows id~text~answer~date, null = end. */
	public static String ListNazar(String LastRow) throws Exception {
		return Call("ListNazar", "LastRow", LastRow);
	}
}
