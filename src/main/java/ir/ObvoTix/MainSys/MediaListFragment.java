/*
 * Shows a paged list of media records fetched from ServerApi, with an optional header of up to
 * five preview images, and starts detail views and downloads for them. onCreateView reads the
 * fragment arguments and calls FunectionUpdate, whose worker thread posts the server reply to
 * myHandler2, which passes it to SetData. SetData parses rows into records and rowKeys, builds the
 * adapter on the first page, advances the LastRow cursor and clears UpdateState so that the scroll
 * listener can ask for the next page. Worker threads hand their results to the Handler fields,
 * whose handleMessage runs on the looper of the thread that created the fragment. Header images
 * are fetched by Download into StoragePaths.PathSave and are shown only after the file is renamed
 * to its S.zip name.
 */
package ir.ObvoTix.MainSys;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MediaListFragment extends Fragment {

	View vfooter = null, vheader = null;
	MenuAdapter adapter = null;
	ListView listView;
	/**
	 * Parallel lists: records holds what the adapter shows, and rowKeys holds "id~title~" for the
	 * same row at the same index.
	 */
	List<RecordMenu> records;
	List<String> rowKeys;
	/**
	 * Filters from the fragment arguments; all zero together with Search "0" means the default
	 * listing, which is the only one that gets the header row.
	 */
	int TypeMusic, Video, Album;
	String Search;
	/**
	 * Static, so the value set by the sort dialog outlives this fragment instance and is seen by
	 * every instance.
	 */
	static Boolean ShowMenu = false;

	LinearLayout LinerLoad;
	/**
	 * True until SetData has built the adapter for the first page; it also decides whether the
	 * loading panel is hidden.
	 */
	boolean LoadFirst;
	/**
	 * Paging cursor sent to ServerApi.ListMusic: "0" for the first page, then the id of the last
	 * row received.
	 */
	String LastRow;
	/**
	 * True while a page request is pending, so the scroll listener does not start a second one.
	 */
	boolean UpdateState;
	View FRAG;
	ImageButton previewButton1, previewButton2, previewButton3, previewButton4,
			previewButton5;
	/**
	 * Five header slots filled in pair order by Header: PicArray holds the id passed to
	 * ImageDetailActivity and AddressSave holds the base file name in the save folder.
	 */
	String PicArray[] = { "0", "0", "0", "0", "0" };
	String AddressSave[] = { "0", "0", "0", "0", "0" };
	/**
	 * msg.obj is a header slot index as a string, 0 to 4; the bitmap is read from the completed
	 * "<name>S.zip" file and set on the matching preview button.
	 */
	Handler myHandlerSetImage = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int Data = Integer.parseInt((String) msg.obj);
			try {
				String Path = StoragePaths.PathSave + "/" + AddressSave[Data]
						+ "S.zip";
				if (isInsideSaveFolder(Path) && new File(Path).exists()) {
					Bitmap bmp = BitmapFactory.decodeFile(Path);
					switch (Data) {
					case 0:
						previewButton1.setImageBitmap(bmp);
						break;
					case 1:
						previewButton2.setImageBitmap(bmp);
						break;
					case 2:
						previewButton3.setImageBitmap(bmp);
						break;
					case 3:
						previewButton4.setImageBitmap(bmp);
						break;
					case 4:
						previewButton5.setImageBitmap(bmp);
						break;
					default:
						break;
					}
				}
			} catch (Throwable e) {
			}
		}
	};
	String StateSelect = "";
	/**
	 * msg.obj is StateSelect, then "~", then the reply from ServerApi.DownloadUploaded. With
	 * StateSelect "" and reply "a~b~c~d~e" the split gives ["", "a", "b", "c", "d", "e"], so
	 * Data[3] is "c", the URL.
	 */
	Handler myHandler3 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				String Temp = (String) msg.obj;
				String Data[] = Temp.split("~");
				// ChoiceIndex 1 hands the URL to an outside download manager. Any other value downloads
				// in-app and opens the progress screen.
				if (ChoiceIndex == 1) {
					Intent I = IntentHelper.OpenURL(Data[3],
							"دانلود منیجر را انتخاب نمایید");
					I.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					startActivity(I);
				} else {
					try {
						FileDownloader.DownloadFromUrl(Data[1], Data[3],
								FileDownloader.PathFile.OtherDownload, true,
								true, false, FRAG.getContext(), Data[5]);
						Intent I = new Intent(FRAG.getContext(),
								DownloadProgressActivity.class);
						startActivity(I);
						getActivity().overridePendingTransition(
								R.anim.zoom_enter, R.anim.zoom_exit);
					} catch (Throwable e) {
					}
				}
			} catch (Exception ex) {
			}
		}
	};
	/**
	 * msg.obj selects the message: 0 shows the internet error and 1 the server error; any other
	 * value keeps the layout's own text.
	 */
	Handler HandleErrorUpdate = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Integer Data = (Integer) msg.obj;
			View textEntryView = LayoutInflater.from(FRAG.getContext())
					.inflate(R.layout.lo, null);
			TextView TEXT = (TextView) textEntryView
					.findViewById(R.id.txtprogressupdate);
			Typeface tf = Typeface.createFromAsset(TEXT.getContext()
					.getAssets(),
					"font/" + AppSettings.dataString("FontUpdates") + ".ttf");
			TEXT.setTypeface(tf);

			AlertDialog.Builder builder = new AlertDialog.Builder(FRAG.getContext());
			builder.setView(textEntryView);
			AlertDialog AL = builder.create();
			AL.setCancelable(false);
			// Retry calls FunectionUpdate directly with the same LastRow, so the page that failed
			// is requested again.
			AL.setButton(AlertDialog.BUTTON_POSITIVE,
					TextFixer.Tashih(getString(R.string.RefUpdate)),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

							FunectionUpdate();
						}
					});
			AL.setButton(AlertDialog.BUTTON_NEGATIVE,
					TextFixer.Tashih(getString(R.string.Laghve)),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							LinerLoad.setVisibility(View.GONE);
						}
					});

			switch (Data) {
			case 0:
				TEXT.setText(TextFixer.Tashih(getString(R.string.InternetError)));
				break;
			case 1:
				TEXT.setText(TextFixer.Tashih(getString(R.string.ServerError)));
				break;
			default:
				break;
			}

			AL.show();

		}
	};
	/**
	 * A null reply hides the bottom progress bar and leaves UpdateState set, so scrolling requests
	 * no further pages.
	 */
	Handler myHandler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {

				if (LoadFirst)
					LinerLoad.setVisibility(View.GONE);
				String Data = (String) msg.obj;
				if (Data != null)
					SetData(Data);
				else
					((ProgressBar) FRAG.findViewById(R.id.ProgressEndList))
							.setVisibility(View.GONE);

			} catch (Throwable e) {
			}
		}
	};
	Handler myHandlerListApp = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				String Data = (String) msg.obj;
				SetDataTypeApp(Data);

			} catch (Throwable e) {
			}
		}
	};
	/**
	 * Stores msg.obj, unchecked, as the shared StoragePaths.applist.
	 */
	Handler myHandelList = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				StoragePaths.applist = (List) msg.obj;
			} catch (Exception e) {
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Each new view resets the paging state, so a recreated view starts again from the first
		// page.
		FRAG = inflater.inflate(R.layout.fr, container, false);
		LoadFirst = true;
		LastRow = "0";
		UpdateState = false;
		Search = "0";
		rowKeys = new ArrayList<String>();
		records = new ArrayList<RecordMenu>();

		listView = (ListView) FRAG.findViewById(R.id.listallFRAG);
		listView.setOnItemClickListener(new HandleClick());
		
		try {
			// setBackground exists only from JELLY_BEAN on; older devices use
			// setBackgroundDrawable.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				((RelativeLayout) FRAG.findViewById(R.id.fr))
						.setBackgroundDrawable(AppSettings
								.data("backgroundother"));
			} else {
				((RelativeLayout) FRAG.findViewById(R.id.fr))
						.setBackground(AppSettings.data("backgroundother"));
			}
		} catch (Exception e) {
		}

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int i) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Returning while the first row is still at the top means a list that fits on one
				// screen does not trigger more loading.
				if (totalItemCount == 0 || visibleItemCount == 0
						|| firstVisibleItem == 0)
					return;
				// lastInScreen equals totalItemCount once the final item, including any footer, is
				// on screen; a header of 1 plus 10 rows, with rows 3 to 10 shown, gives 3 + 8 =
				// 11.
				int lastInScreen = firstVisibleItem + visibleItemCount;
				if ((lastInScreen == totalItemCount) && !(UpdateState)) {
					UpdateState = true;
					FunectionUpdate();
				}
			}
		});

		LinerLoad = (LinearLayout) FRAG.findViewById(R.id.panelupdatelist);
		TextView TEXT = (TextView) FRAG.findViewById(R.id.txtprogressupdate);
		TEXT.setText(TextFixer.Tashih(getString(R.string.InDataUpdate)));
		Typeface tf = Typeface.createFromAsset(TEXT.getContext().getAssets(),
				"font/" + AppSettings.dataString("FontUpdates") + ".ttf");
		TEXT.setTypeface(tf);

		// getArguments must not be null; each key missing from the bundle falls back to 0, or to
		// "0" for SEARCH.
		Bundle data = getArguments();
		TypeMusic = data.getInt("TYPE", 0);
		Video = data.getInt("VIDEO", 0);
		Album = data.getInt("ALBUM", 0);

		Search = data.getString("SEARCH");
		if (Search == null || Search.equals(""))
			Search = "0";

		if (LoadFirst) {
			// Set before the request, as the scroll listener does, so scrolling cannot start a
			// second load of the first page.
			UpdateState = true;
			FunectionUpdate();
		}
		return FRAG;
	}

	/**
	 * Data is "<header>`<rows>", where rows is "id~title" pairs joined by "~".
	 */
	public void SetData(String Data) {

		try {
			String Tops[] = Data.split("`");
			// With no backtick part, or only a trailing empty part, the end of the list is
			// reached: the bottom progress bar is hidden and UpdateState stays set.
			if (Tops.length <= 1)
				((ProgressBar) FRAG.findViewById(R.id.ProgressEndList))
						.setVisibility(View.GONE);

			else {
				String DataResult[] = Tops[1].split("~");
				RecordMenu record;
				// An odd trailing field is ignored. For "13~A~14~B", CountRow is 2, rowKeys gains
				// "13~A~" and "14~B~", and j ends at 2.
				int CountRow = DataResult.length / 2;
				int j = 0;
				for (int i = 0; i != CountRow; i++) {
					j = i * 2;
					record = new RecordMenu();
					// A title with none of the three marker words gets the tmammmr icon; a title
					// with any of them gets l10.
					if ((DataResult[j + 1].indexOf("تصویری") < 0)
							&& (DataResult[j + 1].indexOf("ویدئو") < 0)
							&& (DataResult[j + 1].indexOf("کلیپ") < 0))
						record.ImageName = "tmammmr";
					else
						record.ImageName = "l10";
					record.Text = DataResult[j + 1];

					record.CountUpdate = "0";
					rowKeys.add(DataResult[j + 0] + "~" + DataResult[j + 1]
							+ "~");
					records.add(record);
				}
				// DataResult[j] is the id of the last pair read, "14" in the example above, and it
				// becomes the cursor for the next request.
				LastRow = DataResult[j];

				if (LoadFirst) {

					adapter = new MenuAdapter(FRAG.getContext(), R.layout.pn,
							records, AppSettings.dataString("FontLists1"),
							Integer.parseInt(AppSettings.dataString("SizeLists1")),
							(Color.parseColor(AppSettings.dataString("ColorLists1"))),
							(Color.parseColor(AppSettings.dataString("ColorListsUpdate"))));

					// The header row and the stored LastMusic id apply only to the default
					// listing: no type, search, video or album.
					if (LoadFirst && (TypeMusic == 0)&&(Search.compareTo("0")==0)&&(Video==0)&&(Album==0)) {
						Header(Tops[0]);
						// quotes doubled so the server value stays inside the SQL literal
						InfoDatabase.RunQuery("Update TSettingApp set VAL='"+DataResult[0].replace("'", "''")+ "' where ID='LastMusic'");
						LoadFirst = false;
					}

					// The footer is added only when the first page has at least 10 rows; later
					// pages never add it.
					vfooter = getLayoutInflater(null).inflate(R.layout.fot,
							null);
					if (records.size() >= 10)
						listView.addFooterView(vfooter, null, false);

					ColorDrawable ColorLine = new ColorDrawable(Color.parseColor(AppSettings.dataString("LineListView")));
					listView.setDivider(ColorLine);
					listView.setDividerHeight(AppSettings.DividerHeight);
					listView.setAdapter(adapter);

				} else
					adapter.notifyDataSetChanged();
				// Every list builds its adapter and footer once; later pages only append.
				LoadFirst = false;

				UpdateState = false;
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * x is "picId~saveName" pairs, each filling the next header slot; the header view is added to
	 * the list before the adapter is set.
	 */
	void Header(String x) {
		String Data[] = x.split("~");
		int j = 0;
		vheader = getLayoutInflater(null).inflate(R.layout.vv, null);
		listView.addHeaderView(vheader, null, false);

		for (int i = 0; i != Data.length / 2; i++) {

			PicArray[i] = Data[j++];
			AddressSave[i] = Data[j++];

			String Path = StoragePaths.PathSave + "/" + AddressSave[i]
					+ "S.zip";
			// Both the final S.zip name and the .zip download name must resolve inside the save
			// folder, or the slot is skipped and its image stays empty.
			if (!isInsideSaveFolder(Path)
					|| !isInsideSaveFolder(StoragePaths.PathSave + "/"
							+ AddressSave[i] + ".zip"))
				continue;
			// A missing S.zip file is downloaded under the .zip name; the URL is
			// StoragePaths.bdF() followed by ResourceStrings pieces, the save name and ".zip".
			if (!(new File(Path).exists()))
				FunectionDownImage(StoragePaths.bdF()
						+ ResourceStrings.tv(9) + ResourceStrings.tv(20)
						+ ResourceStrings.tv(28) + ResourceStrings.tv(13)
						+ ResourceStrings.tv(21) + ResourceStrings.tv(19)
						+ ResourceStrings.tv(9) + ResourceStrings.tv(3)
						+ ResourceStrings.tv(28) + AddressSave[i] + ".zip",
						StoragePaths.PathSave + "/" + AddressSave[i] + ".zip",
						i);
			else {
				Message msg;
				// An image already on disk is posted through the handler, the same route a
				// finished download takes.
				msg = myHandlerSetImage.obtainMessage(1, String.valueOf(i));
				myHandlerSetImage.sendMessage(msg);
			}
		}

		try {

			previewButton1 = (ImageButton) vheader.findViewById(R.id.IMA1);
			previewButton1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent I = new Intent(FRAG.getContext(),
							ImageDetailActivity.class);
					I.putExtra("DATA", PicArray[0]);
					startActivity(I);

				}
			});

			previewButton2 = (ImageButton) vheader.findViewById(R.id.IMA2);
			previewButton2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

					Intent I = new Intent(FRAG.getContext(),
							ImageDetailActivity.class);
					I.putExtra("DATA", PicArray[1]);
					startActivity(I);
				}
			});

			previewButton3 = (ImageButton) vheader.findViewById(R.id.IMA3);
			previewButton3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

					Intent I = new Intent(FRAG.getContext(),
							ImageDetailActivity.class);
					I.putExtra("DATA", PicArray[2]);
					startActivity(I);
				}
			});

			previewButton4 = (ImageButton) vheader.findViewById(R.id.IMA4);
			previewButton4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

					Intent I = new Intent(FRAG.getContext(),
							ImageDetailActivity.class);
					I.putExtra("DATA", PicArray[3]);
					startActivity(I);
				}
			});

			previewButton5 = (ImageButton) vheader.findViewById(R.id.IMA5);
			previewButton5.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

					Intent I = new Intent(FRAG.getContext(),
							ImageDetailActivity.class);
					I.putExtra("DATA", PicArray[4]);
					startActivity(I);
				}
			});

		} catch (Exception e) {
		}
	}

	/**
	 * Compares canonical paths, so "." and ".." segments and links are resolved first. A name such
	 * as "../a" ends outside the folder and gives false, and so does the folder itself, because
	 * the target must be longer than the base.
	 */
	private static boolean isInsideSaveFolder(String path) {
		try {
			String base = new File(StoragePaths.PathSave + "/")
					.getCanonicalPath();
			if (!base.endsWith(File.separator))
				base = base + File.separator;
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base) && target.length() > base.length();
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Runs Download on its own thread. The rename to the S.zip name happens only if Download
	 * returns without throwing, so an S.zip file marks a finished download and a leftover .zip is
	 * resumed next time.
	 */
	private void FunectionDownImage(final String PathSource,
			final String PathSave, final int Index) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Download(PathSource, PathSave);
					File F = new File(PathSave);
					F.renameTo(new File(PathSave.replace(".zip", "S.zip")));
					Message msg;
					msg = myHandlerSetImage.obtainMessage(1,
							String.valueOf(Index));
					myHandlerSetImage.sendMessage(msg);
				} catch (Throwable e) {
				}
			}
		}).start();
	}

	/**
	 * Downloads to PathSave, resuming a partial file with an HTTP Range request. For example, a
	 * 4000-byte file against a reported length of 10000 sends "bytes=4000-" and appends the 206
	 * response.
	 */
	public static void Download(final String PathSurce, final String PathSave)
			throws IOException {

		URL u = new URL(PathSurce.replace(" ", "%20"));
		int downloaded = 0;
		HttpURLConnection connection = (HttpURLConnection) u.openConnection();

		File file = new File(PathSave);
		if (file.exists()) {

			// Keeps the existing length; it decides whether the output is appended or truncated.
			downloaded = (int) file.length();
			if (file.length() != 0) {
				try {
					connection.connect();

					int LEN = connection.getContentLength();
					// A local file as long as the reported content length is taken as complete and
					// is left as it is.
					if (LEN == file.length())
						return;

					// A second connection is opened because the Range header can only be set
					// before a connection connects.
					connection = (HttpURLConnection) u.openConnection();
					connection.setRequestProperty("Range", "bytes="
							+ file.length() + "-");
				} catch (Exception e) {
					// Any failure while probing the length leaves the partial file untouched and
					// reaches the caller, so the file is not renamed as complete.
					throw e;
				}
			} else {
				connection.setRequestMethod("GET");
				connection.connect();
			}
		} else {
			connection.setRequestMethod("GET");
			connection.connect();
		}

		FileOutputStream fos;
		// A zero count means a fresh file, and anything else appends to what is already there,
		// unless a server ignoring the Range header sends the whole file.
		if (downloaded == 0 || connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL)
			fos = new FileOutputStream(PathSave);
		else
			fos = new FileOutputStream(PathSave, true);

		BufferedInputStream in = new BufferedInputStream(
				connection.getInputStream());

		fos.flush();
		byte[] data = new byte[1024];
		int current = 0;
		// Copies in 1024-byte chunks until read returns -1; an IOException on the way leaves a
		// partial file for the next resume.
		while ((current = in.read(data, 0, 1024)) != -1) {
			fos.write(data, 0, current);
			downloaded += current;
			fos.flush();
		}
		fos.close();
		in.close();
	}

	int ItemSelectHandelLong = -1;
	int ItemSelectListUpload = -1;
	/**
	 * Route picked in the download dialog: 0 for the in-app download, 1 for an outside download
	 * manager; myHandler3 reads it again when the link arrives.
	 */
	int ChoiceIndex = 0;
	/**
	 * Shows msg.obj as a long toast; FunectionRemove uses it for the server reply.
	 */
	Handler myHandler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				String Data = (String) msg.obj;
				Toast.makeText(FRAG.getContext(), Data, Toast.LENGTH_LONG)
						.show();
			} catch (Exception e) {
			}
		}
	};
	/**
	 * msg.obj is the file description; a null or empty one is replaced by a default prompt.
	 * Confirming opens a second dialog that chooses the download route.
	 */
	Handler myHandlerView = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				String Data = (String) msg.obj;
				if (Data == null || (Data.compareTo("") == 0))
					Data = TextFixer
							.Tashih("توضیحاتی در مورد فایل موجود نیست آیا شما میخواهید این فایل را دانلود نمایید ؟");
				new AlertDialog.Builder(FRAG.getContext())
						.setCancelable(false)
						.setTitle("توضیحات در مورد این فایل")
						.setMessage(TextFixer.Tashih(Data))
						.setPositiveButton(TextFixer.Tashih("دانلود"),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface arg0,
											int arg1) {
										final String[] pm = {
												TextFixer
														.Tashih("دانلود از طریق پارس نمونه"),
												TextFixer
														.Tashih("دانلود از طریق دانلود منیجر گوشی") };
										// Reset to match the preselected first item, so a choice
										// from an earlier dialog does not carry over.
										ChoiceIndex = 0;
										new AlertDialog.Builder(FRAG.getContext())
												.setSingleChoiceItems(pm, 0,
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int whichButton) {
																ChoiceIndex = whichButton;
															}
														})
												.setPositiveButton(
														TextFixer.Tashih(getString(R.string.Next)),
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int whichButton) {
																// Values other than 0 and 1 do nothing; with two
																// items, only those can come from the choice list.
																switch (ChoiceIndex) {
																case 0:
																	FunectionCreateLink(
																			ItemSelectListUpload,
																			0);
																	break;
																case 1:
																	FunectionCreateLink(
																			ItemSelectListUpload,
																			1);
																	break;
																default:
																	break;
																}
															}
														})
												.setNegativeButton(
														TextFixer.Tashih(getString(R.string.Cancell)),
														null).create().show();

									}
								})
						.setNegativeButton(TextFixer.Tashih("انصراف"),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface arg0,
											int arg1) {
									}
								}).show();
			} catch (Exception e) {
			}
		}
	};

	/**
	 * linkType is the chosen download route, 0 or 1, passed through unchanged to ServerApi.
	 */
	private void FunectionCreateLink(final int Code, final int linkType) {
		// Blocking progress dialog shown while the worker thread asks for the link; it is
		// dismissed on every outcome.
		final ProgressDialog D2 = ProgressDialog.show(FRAG.getContext(), "",
				TextFixer.Tashih(getString(R.string.MUpdate)));
		TextView text = (TextView) D2.findViewById(android.R.id.message);
		Typeface tf = Typeface.createFromAsset(D2.getContext().getAssets(),
				"font/" + AppSettings.dataString("FontUpdates") + ".ttf");
		text.setTypeface(tf);
		final Toast T3 = Toast.makeText(FRAG.getContext(),
				TextFixer.Tashih(getString(R.string.ErrorUpdate)),
				Toast.LENGTH_LONG);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// A null reply only closes the dialog; a reply goes to myHandler3, prefixed
					// with StateSelect.
					String Reply = ServerApi.DownloadUploaded(Code, linkType);
					if (Reply == null)
						D2.dismiss();
					else {
						String Mess = StateSelect + "~" + Reply;
						Message msg = myHandler3.obtainMessage(1, Mess);
						myHandler3.sendMessage(msg);
						D2.dismiss();
					}
				} catch (Throwable e) {
					D2.dismiss();
					T3.show();
				}
			}
		}).start();
	}

	/**
	 * Empty input does nothing; otherwise the text becomes this fragment's Search value and F1Mu
	 * is opened.
	 */
	private void SearchS() {
		View textEntryView = LayoutInflater.from(FRAG.getContext()).inflate(
				R.layout.q, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(FRAG.getContext());
		builder.setView(textEntryView);
		final TextView T = (TextView) textEntryView.findViewById(R.id.txttxt);
		builder.setIcon(android.R.drawable.ic_menu_set_as)
				.setTitle(TextFixer.Tashih(getString(R.string.TitleSearch)))
				.setPositiveButton(
						TextFixer.Tashih(getString(R.string.TitleSearch)),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								String Data = T.getText().toString();
								if (Data.compareTo("") != 0) {
									Search = Data;
									Intent I = new Intent(FRAG.getContext(),
											F1Mu.class);
									startActivity(I);
									getActivity().overridePendingTransition(
											R.anim.zoom_enter, R.anim.zoom_exit);
								}
							}
						}).show();
	}

	/**
	 * Fetches the next page after LastRow with the current filters. A reply, even a null one, goes
	 * to myHandler2; any throwable goes to HandleErrorUpdate with code 0.
	 */
	private void FunectionUpdate() {
		final Toast T = Toast.makeText(FRAG.getContext(), "", Toast.LENGTH_LONG);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String Data = ServerApi.ListMusic(Search, TypeMusic,
							LastRow, Album, Video);
					// Resets the shared StoragePaths.CMusic value after each successful request.
					StoragePaths.CMusic = "0";
					Message msg = myHandler2.obtainMessage(
							new Random().nextInt(1000000), Data);
					myHandler2.sendMessage(msg);

				} catch (Throwable throwable) {
					Message msg = HandleErrorUpdate.obtainMessage(
							new Random().nextInt(1000000), Integer.valueOf(0));
					HandleErrorUpdate.sendMessage(msg);
					throwable.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Loads the list of types from the server; a non-null reply goes to SetDataTypeApp through
	 * myHandlerListApp.
	 */
	private void FunectionListTypeApp() {
		final ProgressDialog D2 = ProgressDialog
				.show(FRAG.getContext(),
						TextFixer.Tashih(getString(R.string.TUpdate)),
						TextFixer.Tashih(getString(R.string.MUpdate)));
		final Toast T3 = Toast.makeText(FRAG.getContext(),
				TextFixer.Tashih(getString(R.string.ErrorUpdate)),
				Toast.LENGTH_LONG);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					String Data = ServerApi.ListTypeUp();
					if (Data == null)
						D2.dismiss();
					else {
						Message msg = myHandlerListApp.obtainMessage(1, Data);
						myHandlerListApp.sendMessage(msg);
						D2.dismiss();
					}
				} catch (Throwable e) {
					D2.dismiss();
					T3.show();
				}
			}
		}).start();
	}

	/**
	 * Data is "id~name" pairs. Li and LiID are parallel lists, both starting with an added first
	 * entry whose id is "0", so a dialog position is also an index into LiID.
	 */
	private void SetDataTypeApp(String Data) {
		final String[] Sp = Data.split("~");
		int CountRow = Sp.length / 2;
		int j = 0;
		List<String> Li = new ArrayList<String>();
		List<String> LiID = new ArrayList<String>();
		Li.add(TextFixer.Tashih("جدیدترین ها"));
		LiID.add("0");

		for (int i = 0; i != CountRow; i++) {
			j = i * 2;
			LiID.add(Sp[j]);
			Li.add(TextFixer.Tashih(Sp[j + 1]));
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(FRAG.getContext());
		ListAdapter modeAdapter = new ArrayAdapter<String>(FRAG.getContext(),
				R.layout.simple_list_item_1, Li);

		builder.setAdapter(modeAdapter,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Sets the static ShowMenu flag before F1Mu starts.
						ShowMenu = true;
						Intent I = new Intent(FRAG.getContext(),
								F1Mu.class);
						startActivity(I);
						getActivity().overridePendingTransition(R.anim.fade,
								R.anim.hold);
					}
				});
				
		AlertDialog dialog = builder.create();
		dialog.setTitle(TextFixer.Tashih("مرتب سازی"));
		dialog.show();
	}

	/**
	 * Asks the server to delete the upload with id Code; a non-null reply is shown as a toast
	 * through myHandler1.
	 */
	private void FunectionRemove(final int Code) {
		final ProgressDialog D2 = ProgressDialog
				.show(FRAG.getContext(),
						TextFixer.Tashih(getString(R.string.TUpdate)),
						TextFixer.Tashih(getString(R.string.MUpdate)));
		final Toast T3 = Toast.makeText(FRAG.getContext(),
				TextFixer.Tashih(getString(R.string.ErrorUpdate)),
				Toast.LENGTH_LONG);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String Data = ServerApi.DeleteUploadbyID(Code);
					if (Data == null)
						D2.dismiss();
					else {
						D2.dismiss();
						Message msg = myHandler1.obtainMessage(1, Data);
						myHandler1.sendMessage(msg);

					}
				} catch (Throwable e) {
					D2.dismiss();
					T3.show();
				}
			}
		}).start();
	}

	/**
	 * Opens ImageDetailActivity with the id part of the rowKeys entry for the tapped row.
	 */
	public class HandleClick implements AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			Intent I = new Intent(FRAG.getContext(),
					ImageDetailActivity.class);
			// the header view shifts positions by one on the default list
			int HeaderRows=(TypeMusic==0&&Album==0&&Video==0&&Search.compareTo("0")==0)?1:0;
			// On the default list, tapping position 1 reads rowKeys[0], because position 0 is the
			// header.
			I.putExtra("DATA",rowKeys.get(arg2-HeaderRows).split("~")[0]);
			startActivity(I);
		}
	}
}
