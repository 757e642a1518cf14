/*
 * Lists the device's music albums from the media store and lets the user fetch, pick, clear or
 * rename their cover art. refresh() rebuilds five lists from the album table and binds them to the
 * list view; the background tasks each end by calling it or by rebuilding the adapter, and they
 * keep the scroll position. A new cover is embedded into each matching track's ID3 tag through
 * MyID3, and it is also saved as a thumbnail file registered in the media store's album-art table.
 * A long press stores the row in albumposition. The gallery pick returns that row as its request
 * code, and the rename task reads it back.
 */
package album.art.cover;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.winsontan520.wversionmanager.library.WVersionManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.cmc.music.metadata.IMusicMetadata;
import org.cmc.music.metadata.ImageData;
import org.cmc.music.metadata.MusicMetadata;
import org.cmc.music.metadata.MusicMetadataSet;
import org.cmc.music.myid3.MyID3;
import org.json.JSONObject;

public class ListAlbumActivity extends Activity {
	private static int RESULT_LOAD_IMAGE = 1; 
	private static final int SELECT_PICTURE = 1;
	private static final int PICK_FROM_GALLERY = 2;
	ListView listview;
	ListAdapter adapter;
	AlertDialog alert2;
	ProgressDialog mDialog;
	ProgressDialog mDialog1;
	File src;
	/**
	 * Index of the row last long-pressed, or of the row handed to a task. The clear action,
	 * setimage and rename use it to look up the album name in albumlist, so it must match the list
	 * as it was when the row was chosen.
	 */
	public int albumposition;
	/**
	 * Album id of the track most recently visited by the clear, fetch or rename loops. Each loop
	 * overwrites it row by row, so after a loop it holds the last track's album id.
	 */
	String albumid1;
	String albumid2;
	EditText edittext;
	ImageView iv;
	private AdView mAdView;
	String version;
	/**
	 * albumlist, artistlist, albumartlist and albumid are parallel lists. Index n in each
	 * describes the same album and also list row n, in the album-name order that refresh()
	 * queries.
	 */
	final ArrayList<String> albumlist = new ArrayList<String>();
	final ArrayList<String> artistlist = new ArrayList<String>();
	final ArrayList<String> albumartlist = new ArrayList<String>();
	final ArrayList<String> albumid = new ArrayList<String>();
	/**
	 * Names of albums whose ALBUM_ART column was null at the last refresh. GetImage works through
	 * this list only.
	 */
	final ArrayList<String> missing_albumart = new ArrayList<String>();
	/**
	 * JPEG bytes of the cover being applied. setimage fills this field; GetImage uses its own
	 * local array of the same name.
	 */
	byte[] imageBlob;
	private String selectedImagePath;
	/**
	 * New album name typed in the rename dialog. The rename task reads it when it runs.
	 */
	String renamedalbum="Album5";
	/**
	 * Path of the art file for the row last long-pressed. setimage replaces it with each file it
	 * writes, and the clear actions set it to null after their first deletion.
	 */
	String albumartname;
	Bitmap thumbnail = null;
	SharedPreferences prefs = null;
	/**
	 * Scanner connection used by the rename task. Its callback refers back to this field to scan
	 * and disconnect.
	 */
	MediaScannerConnection scanner = null;
	/**
	 * Asks again for portrait orientation whenever the configuration changes, so rotation does not
	 * leave the screen in landscape.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		this.setRequestedOrientation
		(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listalbum);
		setTitle("Album Art Finder - Albums");
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The "firstrun" flag is committed as false before the prompt is shown, so the offer to
		// fetch all missing covers appears once, whether the user accepts or cancels.
		prefs= getSharedPreferences("album.art.cover",MODE_PRIVATE);
		if (prefs.getBoolean("firstrun", true)) {
			prefs.edit().putBoolean("firstrun", false).commit();
			AlertDialog.Builder builder3 = new AlertDialog.Builder(ListAlbumActivity.this);
			builder3.setIcon(R.drawable.albumcover5);
			builder3.setTitle("Album Art Finder");
			builder3.setMessage("It Appears this is your first time using Album Art Finder. Would you like to automatically download all missing album art?");
			builder3.setCancelable(true);
			builder3.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Fetching needs a network. Without one, a dialog explains this and nothing
					// runs.
					if (isConnected()==true) {
					GetImage g2 = new GetImage();
					g2.execute();
					}
					else
					{
					 AlertDialog.Builder builder3 = new AlertDialog.Builder(ListAlbumActivity.this);
					 builder3.setTitle("No Internet!!!");
				     builder3.setMessage("No data connection found. Please connect to internet and try again.");
				     builder3.setCancelable(true);
				     builder3.setPositiveButton(" OK ", new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int id) {
				                 dialog.cancel();
				            }
				        });
				     AlertDialog alert11 = builder3.create();
				     alert11.show();
					}
				}
			});
			builder3.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			AlertDialog alert11 = builder3.create();
			alert11.show();

		}
		// Banner setup is wrapped so that any failure to build or load the ad leaves the rest of
		// the screen working.
		try{
		// Create the adView
		mAdView = new AdView(this);
		mAdView.setAdUnitId("YOUR_AD_UNIT_ID");
		mAdView.setAdSize(AdSize.BANNER);

		// Lookup the layout that holds the ad
		LinearLayout layout = findViewById(R.id.ad_layout);

		// Add the adView to it
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		layout.addView(mAdView, params );

		// Initiate a generic request to load it with an ad
		mAdView.loadAd(new AdRequest.Builder().build());
		}catch(Exception e){}
		try{
		// The version check runs as a background task; any exception while starting it is ignored.
		checkversion cv = new checkversion();
		  cv.execute();
		  }catch(Exception e){}
		try{
		// Used only in the subjects of contact and feedback emails. If the package lookup fails it
		// stays null.
		version = "V " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e1) {
		e1.printStackTrace();
		}
		
		listview = findViewById(R.id.listView1);
		// The "created" action tells onResume not to reload the list, because refresh() below has
		// just loaded it. A later item tap clears the action.
		this.getIntent().setAction("created");
		// No adapter is attached yet, so this position is 0 on first creation.
		int firstpos = listview.getFirstVisiblePosition();
		refresh();
		listview.setSelection(firstpos);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The tapped position indexes the parallel lists directly. This holds because
				// refresh() built the adapter from those same lists in the same order.
				Intent myIntent = new Intent(ListAlbumActivity.this,AlbumArtCoverFinderActivity.class);
				myIntent.putExtra("album", albumlist.get(position).toString());
				myIntent.putExtra("albumart", albumartlist.get(position));
				myIntent.putExtra("albumid", albumid.get(position));
				startActivity(myIntent);
				// With the action cleared, onResume reloads the list on return from the detail
				// screen, so changes made there show up.
				ListAlbumActivity.this.getIntent().setAction(null);
			}
		});
		try{
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
				Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				v.vibrate(100);
				// The dialog handlers, the gallery result and the rename task all find the chosen
				// album through albumposition and albumartname, so both are set before the dialog
				// opens.
				albumposition = position;
				albumartname = albumartlist.get(position);
				final CharSequence[] action = {"Clear Album Art","Select from Gallery","Rename Album"};
				AlertDialog.Builder builder = new AlertDialog.Builder(ListAlbumActivity.this);
				builder.setTitle("Choose Action");
				builder.setItems(action, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					try{
					// Choice 0 clears art. It first deletes the remembered art file, then deletes
					// the album-art row for the album id of each track named like this album.
					if (which == 0)
					{
					
					String[] columns = {
							MediaStore.Audio.Albums._ID,
							MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.ALBUM_ART,
				            MediaStore.Audio.Albums.ARTIST};
					String orderBy = MediaStore.Audio.Albums.ALBUM;
					managedQuery(
							MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,columns, 
							null,
							null, 
			                orderBy);
					// Tracks are matched by album name, so every album sharing that name has its
					// art row removed.
					String where=MediaStore.Audio.Media.ALBUM+"=?";
					String[] whereVal={albumlist.get(albumposition).toString()};
					String[] column = { MediaStore.Audio.Media.DATA,
								MediaStore.Audio.Media._ID,
								MediaStore.Audio.Media.TITLE,
								MediaStore.Audio.Media.DISPLAY_NAME,
								MediaStore.Audio.Media.MIME_TYPE,
								MediaStore.Audio.Media.ALBUM_ID };
					Cursor cursor1 = managedQuery(
								MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
								column, 
								where,
								whereVal, 
								orderBy);
					if(cursor1.moveToFirst())
					{ 
						do {
					    albumid1=cursor1.getString(cursor1.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
					    new File(cursor1.getString(cursor1.getColumnIndex(MediaStore.Audio.Media.DATA))); 
						try{
						// On the first pass this deletes the remembered art file. After that
						// albumartname is null, the File constructor throws, and the catch skips
						// the delete for the remaining tracks.
						File file=new File (albumartname);
						file.delete();}
						catch(Exception e){}
					    try{
					    	albumartname=null;
							Uri localUri = Uri.parse("content://media/external/audio/albumart");
							ContentResolver res = getBaseContext().getContentResolver();
							ContentValues values = new ContentValues();		
							values.put("album_id", albumid1);
							values.put("_data", albumartname);
							try{
							// Deleting by the album id's content URI removes that album's art row.
							// Further tracks of the same album delete the same row again, which by
							// then matches nothing.
							res.delete(ContentUris.withAppendedId(localUri,Integer.parseInt(albumid1)), null, null);
							}catch(Exception e){}
							}catch(Exception e){}
					    } while (cursor1.moveToNext());
					}
					
					// Reloads the list and then restores the top visible row, so the user stays in
					// place.
					int firstpos = listview.getFirstVisiblePosition();
					refresh();
					listview.setSelection(firstpos);
					
					}
					else if (which == 1)
					{
						// The request code is the row index. onActivityResult passes it to
						// setimage as the album position, which works because row indices are
						// never negative.
						Intent in = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	                    startActivityForResult(in, albumposition);
				    }
					else if(which==2)
					{
					    // The input starts with the current album name, so the user edits it
					    // rather than typing it from scratch.
					    final EditText input = new EditText(ListAlbumActivity.this);
					    input.setImeOptions(EditorInfo.IME_ACTION_DONE); 
					    input.setText(albumlist.get(albumposition));
					    AlertDialog.Builder alert = new AlertDialog.Builder(ListAlbumActivity.this);
					    final AlertDialog alertd= alert.create();
						alert.setTitle("Rename Album");
						alert.setMessage("Enter Album name:");
						alert.setView(input);
						alert.setPositiveButton("Rename", 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								renamedalbum=input.getText().toString();
								// A blank or whitespace-only name is refused with a toast. Any
								// other name is stored as typed, without trimming.
								if (!renamedalbum.trim().equals("")) {
								rename r = new rename();
								// The row is passed as a task parameter, and the task copies it
								// back into albumposition before using it.
								r.execute(albumposition);
								alertd.dismiss();
								} else {
									Toast.makeText(
											getBaseContext(),
											"Album Name cannot be empty.",
											Toast.LENGTH_LONG).show();
								}

							}
						});
						alert.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								dialog.cancel();
								if (alertd.isShowing()) {
									alertd.dismiss();
								}

							}
						});
						alert.show();
					}
					}catch(Exception e){}	
					}
				});
				builder.show();
				return true;
			}
		});
		}catch(Exception e){}
	}
	
	/**
	 * Reads a whole file into one byte array. A file length that does not fit in an int throws.
	 * For example, 3,000,000,000 bytes casts to a negative int, which differs from the long value,
	 * so the IOException is raised. The finally block closes the file even when readFully fails.
	 */
	public static byte[] readFile(File file) throws IOException {
		RandomAccessFile f = new RandomAccessFile(file, "r");
		try {
		long longlength = f.length();
		int length = (int) longlength;
		if (length != longlength)
		throw new IOException("File size >= 2 GB");
		byte[] data = new byte[length];
		f.readFully(data);
		return data;
		} finally {
		f.close();
		}
		}
	
	/**
	 * The list reloads on resume only after an item tap has cleared the "created" action. Until
	 * then, resumes keep the list as it was loaded in onCreate.
	 */
	@Override
    public void onResume() 
    {
        super.onResume();  
        String action = this.getIntent().getAction();
        if (action == null || !action.equals("created"))
        {
        int firstpos = listview.getFirstVisiblePosition();
        refresh();
        listview.setSelection(firstpos);
        Log.i("resume", "resume");
        }
    }
	
	/**
	 * Clears all five lists before refilling them, so the indices stay aligned with the new
	 * adapter. If the cursor has no rows the list view gets an empty adapter. Any exception is
	 * swallowed, which can leave the lists partly filled and the old adapter in place.
	 */
	public void refresh()  
	{
		try{
	    albumartlist.clear();
	    albumlist.clear();
	    artistlist.clear();
	    albumid.clear();
	    missing_albumart.clear();
		String[] columns = {
				MediaStore.Audio.Albums._ID,
				MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.ALBUM_ART,
	            MediaStore.Audio.Albums.ARTIST};
		String orderBy = MediaStore.Audio.Albums.ALBUM;
		Cursor cursor = managedQuery(
				MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,columns, 
				null,
				null, 
                orderBy);
		if (cursor.moveToFirst()) { 
	           do {
	        	    String art = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
	        	    // An album with no art still gets a null entry in albumartlist, which keeps
	        	    // the lists parallel. Its name is also queued in missing_albumart for
	        	    // fetching.
	        	    if (cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART))==null)
					{
						missing_albumart.add(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM)));
					}
	        	    albumartlist.add(art); 
					albumlist.add(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM)));
					artistlist.add(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ARTIST)));
					albumid.add(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums._ID)));
					} while (cursor.moveToNext());
			}
		// The adapter receives array copies of the lists, so later edits to the lists do not show
		// until an adapter is built again.
		adapter = new ListAdapter1(albumartlist.toArray(new String[albumartlist.size()]),
				albumlist.toArray(new String[albumlist.size()]), artistlist.toArray(new String[artistlist.size()]), this);
		listview.setAdapter(adapter);
		}catch(Exception e){}
	}
	
	
	/**
	 * Results other than RESULT_OK are ignored. For an accepted pick, the request code is the
	 * album row from the long-press menu.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
			try{
			 setimage s = new setimage();
			 s.execute(data,requestCode);
				}catch(Exception e){}
        }
	}
	
	/**
	 * Returns the DATA path of the first row, or null where there is no row or no DATA column.
	 */
	public String getPath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        if (column_index < 0 || !cursor.moveToFirst()) return null;
        return cursor.getString(column_index);
    }
	
	/**
	 * Encodes the bitmap as JPEG at quality 100. The array sized from the stream is replaced by
	 * toByteArray's result, and if that call throws, an all-zero array of the stream's length is
	 * returned instead.
	 */
	public byte[] getBytesFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        byte[] bytearr = new byte[stream.size()];
        try{
        	bytearr = stream.toByteArray();
        	
        }catch(Exception e){}
        return bytearr;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflator = getMenuInflater();
		inflator.inflate(R.layout.menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every handled item returns true. Unknown items go to the superclass.
		switch (item.getItemId()) {
				case R.id.menu_fetch:
					// The menu fetch follows the same path as the first-run prompt: it runs only
					// with a network, and otherwise shows the no-internet dialog.
					if (isConnected()==true) {
						GetImage g2 = new GetImage();
						g2.execute();
						}
						else
						{
						 AlertDialog.Builder builder3 = new AlertDialog.Builder(ListAlbumActivity.this);
						 builder3.setTitle("No Internet!!!");
					     builder3.setMessage("No data connection found. Please connect to internet and try again.");
					     builder3.setCancelable(true);
					     builder3.setPositiveButton(" OK ", new DialogInterface.OnClickListener() {
					            public void onClick(DialogInterface dialog, int id) {
					                 dialog.cancel();
					            }
					        });
					     AlertDialog alert11 = builder3.create();
					     alert11.show();
						}
					return true;
				case R.id.menu_mediascanner:
					try{
			    	// Broadcasts a media-mounted event for the external storage root to prompt a
			    	// media rescan. refresh() runs straight after, so the list shows the store's
			    	// current contents rather than the rescan's results.
			    	sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,Uri.parse("file://"+  Environment.getExternalStorageDirectory())));
					}catch(Exception e){}
					int firstpos = listview.getFirstVisiblePosition();
					refresh();
					listview.setSelection(firstpos);					
					return true;
				case R.id.menu_rate:
					rate();
					return true;
				case R.id.menu_onlinehelp:
					// Opens the online help page in whatever app handles the view intent.
					String url="http://help.example/aacf/Album%20Art%20Finder%20%20Tips%20%26%20FAQs.htm";
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);
					return true;
				case R.id.menu_exit:
					finish();
					return true;
					
				case R.id.menu_clearallalbums:
					AlertDialog.Builder builder3 = new AlertDialog.Builder(ListAlbumActivity.this);
					 builder3.setTitle("Delete Covers?");
				     // After confirmation, clearallalbums removes the art rows for every album
				     // that has tracks in the media store.
				     builder3.setMessage("Album covers will not be hard deleted, Deleted covers can be retrieved for a particular Album/song just by playing the particular song using any music player.");
				     builder3.setCancelable(true);
				     builder3.setPositiveButton(" OK ",new DialogInterface.OnClickListener() {
				    	 public void onClick(DialogInterface dialog, int id) {
				    		 clearallalbums ca = new clearallalbums();
				    		 ca.execute();
				    	 }
				     });
				     builder3.setNegativeButton(" Cancel ",new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int id) {
					        	dialog.cancel();
					        }
					     });
				    AlertDialog alert2 = builder3.create();
					alert2.show();
					return true;
					// Opens an email chooser addressed to support, with the app version in the
					// subject. If no mail app exists, a toast says so.
					case R.id.menu_contactus:
				      try{
				      Intent i1 = new Intent(Intent.ACTION_SEND);
				      i1.setType("message/rfc822");
				      i1.putExtra(Intent.EXTRA_EMAIL  , new String[]{"support@app.example"});
				      i1.putExtra(Intent.EXTRA_SUBJECT, "Album Art/Cover Finder("+version+") - Contact Us");
				      startActivity(Intent.createChooser(i1, "Send mail..."));
				      return true;
				      }catch (ActivityNotFoundException ex) {
				         Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
				      }
				      return true;
	      
		default:
			return super.onOptionsItemSelected(item);
		}

	}
	
	/**
	 * Offers two actions: open this package's store page, or compose a feedback email carrying the
	 * version. The email path catches the case of no mail app, but the store link does not.
	 */
	public void rate() {
		AlertDialog.Builder alert1 = new AlertDialog.Builder(ListAlbumActivity.this);
		alert1.setTitle("Rate It");
		alert1.setMessage("Rate Application");
		alert1.setPositiveButton("I Like It!!!",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=album.art.cover")));
			}
		});
		alert1.setNeutralButton("Report Error!!!",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("message/rfc822");
				i.putExtra(Intent.EXTRA_EMAIL,new String[] { "support@app.example" });
				i.putExtra(Intent.EXTRA_SUBJECT, "Album Art/Cover Finder("+ version + ") - Feedback");
				try {
					startActivity(Intent.createChooser(i, "Send mail..."));
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(ListAlbumActivity. this, "There are no email clients installed.",Toast.LENGTH_SHORT).show();
				}
			}
		});
		alert1.show();
	}
	
	/**
	 * For each album missing art, queries an image search, then takes the first of up to four
	 * results whose URL ends in .jpg, .png or .jpeg and answers HTTP 200. It downloads that image,
	 * embeds it into every track of the album, saves it as a thumbnail file and registers it in
	 * the album-art table. updatedcount counts albums that got through all of this without an
	 * exception.
	 */
	class GetImage extends AsyncTask<Object, String, String> {
		ProgressDialog mProgressDialog;
		Context context;
		int updatedcount=0;
		
		protected void onPreExecute() {
		    super.onPreExecute();
		    mProgressDialog = new ProgressDialog(
			ListAlbumActivity.this);
		    if (!mProgressDialog.isShowing()) {
		    mProgressDialog.setTitle("Fetching Album Covers...");
			mProgressDialog.setMessage(Html.fromHtml("Connecting..."));
			mProgressDialog.setIndeterminate(true);
			// The maximum is the number of missing albums, and progress is published as the
			// 1-based album index. Example: the third of five albums shows as 3 of 5.
			mProgressDialog.setMax(missing_albumart.size());
		    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		    mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
			}
		}
		
		protected String doInBackground(Object... params) {
			for (int i = 0; i < missing_albumart.size(); i++)
			{
				// Cancelling the dialog hides it. Each remaining album then fails this check and
				// is skipped, so the loop ends without fetching more.
				if (mProgressDialog.isShowing()) 
				{
					try{
					String albumname = missing_albumart.get(i);
					String tempurl = null;
					// The album name is URL-encoded and joined with fixed search words. The loops
					// below read results 0 to 3.
					URL url = new URL("http://ajax.googleapis.com/ajax/services/search/images?v=1.0&q="	+ Uri.encode(albumname).toString()+"%20music%20album%20cover%20art&imgsz=small|medium|large|xlarge&rsz=4");
	        	       try {
	        	    	    URLConnection connection = url.openConnection();
	        	            StringBuilder builder = new StringBuilder();
	        	            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
	        	            String line = null;
	        	            while ((line = reader.readLine()) != null) {
	        	            	builder.append(line);
	        	            }
	        	            reader.close();
	        	            
	        	            JSONObject json = new JSONObject(builder.toString());
	        	            
	        	            // take the first of the four results that is a reachable image
	        	            for(int q1=0;q1<4;q1++)
	        	            {
	            	            // If there are fewer results than q1 + 1, getJSONObject throws
	            	            // here and control moves to the retry. Example: for results
	            	            // [a.gif, b.jpg answering 404, c.png answering 200], q1 = 0 and 1
	            	            // end with tempurl null, and q1 = 2 keeps c.png.
	            	            tempurl=json.getJSONObject("responseData").getJSONArray("results").getJSONObject(q1).getString("url");
	            	            if(tempurl.endsWith(".jpg")||tempurl.endsWith(".png")||tempurl.endsWith(".jpeg"))
	            	            {
	            	            	HttpURLConnection connection1 = (HttpURLConnection) new URL(tempurl).openConnection();
	    		                    connection1.setRequestMethod("GET");
	    		                    connection1.connect();
	    		                    int code = connection1.getResponseCode();
	    		                    connection1.disconnect();
	    		                    if (code == HttpURLConnection.HTTP_OK) { 
	    		                    	// Setting q1 to 4 ends the loop on the first candidate
	    		                    	// answering 200, so tempurl keeps that URL.
	    		                    	q1=4;	
	            	            	          }
	                             }
	            	            // A result that is not an image answering 200 is not kept.
	            	            if (q1 < 4) tempurl = null;
	            
	        	            }
	        	       }catch (Exception e) {
	        	    	   // retry once after a short pause
	        	    	   Thread.sleep(3000);	
	           	    		// The retry repeats the same query and selection. If it throws as
	           	    		// well, the outer catch skips this album and leaves it uncounted.
	           	    		URLConnection connection = url.openConnection();
	        	            StringBuilder builder = new StringBuilder();
	        	            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
	        	            String line = null;
	        	            while ((line = reader.readLine()) != null) {
	        	            	builder.append(line);
	        	            }
	        	            reader.close();
	        	            
	        	            JSONObject json = new JSONObject(builder.toString());
	        	            
	        	            for(int q1=0;q1<4;q1++)
	        	            {
	            	            tempurl=json.getJSONObject("responseData").getJSONArray("results").getJSONObject(q1).getString("url");
	            	            if(tempurl.endsWith(".jpg")||tempurl.endsWith(".png")||tempurl.endsWith(".jpeg"))
	            	            {
	            	            	HttpURLConnection connection1 = (HttpURLConnection) new URL(tempurl).openConnection();
	    		                    connection1.setRequestMethod("GET");
	    		                    connection1.connect();
	    		                    int code = connection1.getResponseCode();
	    		                    connection1.disconnect();
	    		                    if (code == HttpURLConnection.HTTP_OK) { 
	    		                    	q1=4;	
	            	            	          }
	                             }
	            	            if (q1 < 4) tempurl = null;
	            
	        	            }
                            }
		        	           
		        	       // Without an image that answers, the album is left as it is.
		        	       if (tempurl == null) continue;
		        	       // Downloads the chosen image fully into memory in 8 KB chunks before
		        	       // any file is touched, so a failed download leaves the tracks
		        	       // unchanged.
		        	       DefaultHttpClient client = new DefaultHttpClient();
                           HttpGet request = new HttpGet(tempurl);
                           HttpResponse response = client.execute(request);
                           HttpEntity entity = response.getEntity();
                           InputStream is = entity.getContent();
                           ByteArrayOutputStream imageStream = new ByteArrayOutputStream();
                           byte[] buffer = new byte[8192];
                           int n;
                           while ((n = is.read(buffer)) != -1) {
                                 imageStream.write(buffer, 0, n);
                                 }
                           is.close();
                           client.getConnectionManager().shutdown();
                           byte[] imageBlob = imageStream.toByteArray();
                                      
						String[] columns = {
								MediaStore.Audio.Albums._ID,
								MediaStore.Audio.Albums.ALBUM,MediaStore.Audio.Albums.ALBUM_ART,
								MediaStore.Audio.Albums.ARTIST};
								String orderBy = MediaStore.Audio.Albums.ALBUM;
								managedQuery(
								MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,columns, 
								null,
								null,
								orderBy);
								
								String[] column = { MediaStore.Audio.Media.DATA,
										MediaStore.Audio.Media._ID,
										MediaStore.Audio.Media.TITLE,
										MediaStore.Audio.Media.DISPLAY_NAME,
										MediaStore.Audio.Media.MIME_TYPE,MediaStore.Audio.Media.ALBUM_ID };
								
								// Tracks are selected by album name. Each matching track gets the
								// same downloaded image.
								String where=MediaStore.Audio.Media.ALBUM+"=?";
								String[] whereVal={albumname};
								
								Cursor cursor1 = managedQuery(
								MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
								column, 
								where,
								whereVal, 
								orderBy);
								if(cursor1.moveToFirst()){ 
								do {
								
								albumid1=cursor1.getString(cursor1.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
					        	File localFile1 = new File(cursor1.getString(cursor1.getColumnIndex(MediaStore.Audio.Media.DATA)));
					        	// Sends the album index, album name and track file name to
					        	// onProgressUpdate for the dialog text.
					        	publishProgress(String.valueOf(i+1),albumname,localFile1.getName());
					        	MusicMetadataSet localMusicMetadataSet = new MyID3().read(localFile1);
		                    	if (localMusicMetadataSet != null)
		                    	{
		                     	 MusicMetadata localMusicMetadata = localMusicMetadataSet.merged;
			                     localMusicMetadata.clearPictureList();
			                     // The MIME type comes from the URL suffix: .png gives image/png,
			                     // and .jpg or .jpeg gives image/jpeg. The existing pictures in
			                     // the merged tag are removed first, so the track ends up with
			                     // only this one.
			                     localMusicMetadata.addPicture(new ImageData(imageBlob, tempurl.endsWith(".png") ? "image/png" : "image/jpeg", "JPG", 3));
			                     // The tag is written to a sibling file named "file" in the same
			                     // folder, and that file is then renamed over the track.
			                     File localFile2 = new File(localFile1.getParent() + "/file");
			                     new MyID3().write(localFile1, localFile2, localMusicMetadataSet, localMusicMetadata);
			                     localFile2.renameTo(localFile1);
		                    	}
					        	// Names the thumbnail after the current time in milliseconds
					        	// inside the media provider's albumthumbs folder. Each track
					        	// therefore gets its own file.
					        	String albumartname1 = Environment.getExternalStorageDirectory()+"/Android/data/com.android.providers.media/albumthumbs/"+System.currentTimeMillis();
					        	FileOutputStream fos = new FileOutputStream(albumartname1);
					        	fos.write(imageBlob);
					        	fos.close();
			                    Uri localUri = Uri.parse("content://media/external/audio/albumart");
			                    ContentResolver res = getBaseContext().getContentResolver();
			                    ContentValues values = new ContentValues();		
					        	values.put("album_id", albumid1);
					        	values.put("_data", albumartname1);
					        	// Inserts an album-art row for this album, then updates the row at
					        	// this album id with the same values, so the row points at the
					        	// newly written file.
					        	res.insert(localUri, values);
			                    res.update(ContentUris.withAppendedId(localUri,Integer.parseInt(albumid1)), values, null,null);
					        	
				                } while (cursor1.moveToNext());
							    }
								// Counted once per album, after all its tracks, and only if no
								// exception escaped the album's work.
								updatedcount = updatedcount + 1;
					}catch (Exception e) {}	
				}	
			}
			return null;
		}

		/**
		 * The first update switches the bar from indeterminate to a count. The message shows the
		 * album and song in bold, followed by a small red bold-italic note.
		 */
		protected void onProgressUpdate(String... progress) {
		    super.onProgressUpdate(progress);
		    mProgressDialog.setIndeterminate(false);
		    mProgressDialog.setProgress(Integer.parseInt(progress[0]));
			SpannableString ss1=  new SpannableString(Html.fromHtml("<b>Album:</b> "+progress[1]+"<br><br><b>Song:</b> "+progress[2]+"<br><br>"));
			SpannableString ss2=  new SpannableString("NOTE: Updated Album cover will not be reflected immediately in all your Mp3 Player's, You may need to restart your Player/Phone for the changes to take effect.");
	        ss2.setSpan(new RelativeSizeSpan(0.7f),0,ss2.length(), 0);
	        ss2.setSpan(new ForegroundColorSpan(Color.RED), 0, ss2.length(), 0);
            ss2.setSpan(new StyleSpan(android.graphics.Typeface.BOLD_ITALIC), 0, ss2.length(), 0);
			mProgressDialog.setMessage(TextUtils.concat(ss1, ss2));
		}

		/**
		 * Reloads the list so fetched albums show their art and leave the missing list, then asks
		 * for a media rescan. The dialog is dismissed only if it is still showing, since
		 * cancelling has already hidden it.
		 */
		protected void onPostExecute(String result) {
		    super.onPostExecute(result);
		    int firstpos = listview.getFirstVisiblePosition();
		    refresh();
		    listview.setSelection(firstpos);
		    try
		    {
		    sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,Uri.parse("file://"+  Environment.getExternalStorageDirectory())));
		    }catch(Exception e){}
		    if (mProgressDialog.isShowing()) {
		    mProgressDialog.dismiss();
		     }
		    Toast.makeText(ListAlbumActivity.this, String.valueOf(updatedcount)+" Album(s) Updated.",Toast.LENGTH_SHORT).show();
		    Log.d("updatedcount", String.valueOf(updatedcount));
		}
	}
	
	/**
	 * Returns true when an active network is connected or connecting. Returns false when there is
	 * no active network at all.
	 */
	public boolean isConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork != null && activeNetwork.isConnectedOrConnecting())
			return true;
		else
			return false;
		}
	
	/**
	 * Back closes this activity directly.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}
	
	/**
	 * params[0] is the picker's result intent and params[1] is the album row. The picked image is
	 * decoded at half size, so 2000x1000 becomes 1000x500, then re-encoded as JPEG and applied to
	 * every track of the album: embedded in the tag, saved as a thumbnail and registered. The task
	 * returns a message only when the image cannot be decoded; otherwise it returns null, even
	 * when later steps fail silently.
	 */
	class setimage extends AsyncTask<Object, Void, String> {
		Context context;
		String albumid3;
		
		protected void onPreExecute() {
		    super.onPreExecute();
		    try{
			mDialog = new ProgressDialog(ListAlbumActivity.this);
			if (!mDialog.isShowing()) {
			mDialog.setMessage("Please Wait, Saving Album Cover...");
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setCancelable(true);
			mDialog.show();
		    }
			}catch(Exception e){}
		}

		protected String doInBackground(Object... params) {
			Intent data = (Intent) params[0];
			// The request code becomes the album position, so the lookup below uses the row that
			// was long-pressed.
			albumposition=Integer.parseInt(params[1].toString());
	        Uri selectedImageUri = data.getData();
	        // getPath returns null when the picked item has no file path. decodeFile then yields
	        // null, which triggers the early return with a message.
	        selectedImagePath=getPath(selectedImageUri);
	        BitmapFactory.Options options = new BitmapFactory.Options();
	        options.inSampleSize = 2;
	        options.inPurgeable = true;
	        thumbnail = BitmapFactory.decodeFile(selectedImagePath,options);
	        // A picture that cannot be read or decoded changes nothing.
	        if (thumbnail == null) return "Album Art not Updated, Select different image.";
	        String[] columns = {
					MediaStore.Audio.Albums._ID,
					MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.ALBUM_ART,
		            MediaStore.Audio.Albums.ARTIST};
			String orderBy = MediaStore.Audio.Albums.ALBUM;
			managedQuery(
					MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,columns, 
					null,
					null, 
	                orderBy);
			String[] column = { MediaStore.Audio.Media.DATA,
				    MediaStore.Audio.Media._ID,
					MediaStore.Audio.Media.TITLE,
					MediaStore.Audio.Media.DISPLAY_NAME,
					MediaStore.Audio.Media.MIME_TYPE,MediaStore.Audio.Media.ALBUM_ID };
			try{
	            imageBlob=getBytesFromBitmap(thumbnail);
			}catch(Exception e){}
			try{
	        String where=MediaStore.Audio.Media.ALBUM+"=?";
			// The album name is read from albumlist at the chosen row, so the list must not have
			// been reloaded into a different order since the long press.
			String[] whereVal={albumlist.get(albumposition).toString()};
			Cursor cursor1 = managedQuery(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					column, 
					where,
					whereVal, 
					orderBy);
			if(cursor1.moveToFirst()){ 
			do {
				albumid3=cursor1.getString(cursor1.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
				Log.i("Test", whereVal[0]+albumid3+" - "+albumid1);
				File localFile1 = new File(cursor1.getString(cursor1.getColumnIndex(MediaStore.Audio.Media.DATA)));
	        	MusicMetadataSet localMusicMetadataSet = null;
	        	try{
	        	localMusicMetadataSet = new MyID3().read(localFile1);
	        	}catch (IOException e) {
					e.printStackTrace();
				}
	        	if (localMusicMetadataSet != null)
                {
            	MusicMetadata localMusicMetadata = localMusicMetadataSet.merged;
                localMusicMetadata.clearPictureList();
                localMusicMetadata.addPicture(new ImageData(imageBlob, "image/jpeg", "JPG", 3));
                File localFile2 = new File(localFile1.getParent() + "/file");
                try {
				new MyID3().write(localFile1, localFile2, localMusicMetadataSet, localMusicMetadata);
				} catch (Exception e) {
				e.printStackTrace();
				}
                localFile2.renameTo(localFile1);
                }
				// Deletes the previous art file before writing a new one. On later tracks this
				// removes the file written for the track before, so the album is left with just
				// the file from its last track.
				try{
				File file1 = new File (albumartname);
			    file1.delete();
				  }catch(Exception e){}
				// A millisecond timestamp names the new thumbnail inside the media provider's
				// albumthumbs folder.
				albumartname=Environment.getExternalStorageDirectory()+"/Android/data/com.android.providers.media/albumthumbs/"+System.currentTimeMillis();
				try
				{
		        FileOutputStream fos = new FileOutputStream(albumartname);
		        fos.write(imageBlob);
		        fos.close();
				}
				catch(Exception e)
				{
				  e.printStackTrace();	
				}
                Uri localUri = Uri.parse("content://media/external/audio/albumart");
                ContentResolver res = getBaseContext().getContentResolver();
	        	ContentValues values = new ContentValues();		
	        	values.put("album_id", albumid3);
	        	values.put("_data", albumartname);
	        	try{
	        	// Inserts a row and then updates the row at this album id, so the album's art
	        	// entry points at the file just written.
	        	res.insert(localUri, values);
                res.update(ContentUris.withAppendedId(localUri,Integer.parseInt(albumid3)), values, null,null);
                }catch(Exception e){}
                } while (cursor1.moveToNext());
	        	}
			}
			catch(Exception e){}
			return null;	
		}

		/**
		 * Reloads the list so the new cover appears, keeping the scroll position. A toast appears
		 * only when doInBackground returned a failure message.
		 */
		protected void onPostExecute(String result) {
		    super.onPostExecute(result);
		    int firstpos = listview.getFirstVisiblePosition();
		    refresh();
		    listview.setSelection(firstpos);
			if (mDialog.isShowing()) {
	            mDialog.dismiss();
	           }
			if (result != null) Toast.makeText(ListAlbumActivity.this, result, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Writes the new album name into the tag of every track of the chosen album, then rescans the
	 * last of those tracks. It renames the row in place rather than re-querying, and builds the
	 * new adapter in the background; onPostExecute attaches it on the UI thread.
	 */
	class rename extends AsyncTask<Object, Void,String> {
		ProgressDialog mDialog2;
		int firstpos=0;
		protected void onPreExecute() {
		    super.onPreExecute();
			mDialog2 = new ProgressDialog(ListAlbumActivity.this);
			if (!mDialog2.isShowing()) {
			mDialog2.setMessage("Renaming Album...");
			mDialog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialog2.setCanceledOnTouchOutside(false);
			mDialog2.setCancelable(true);
			mDialog2.show();
		    }
	    }

		protected String doInBackground(Object... params) {
			// Copies the passed row back into albumposition, which selects the album to rename.
			albumposition=Integer.valueOf(params[0].toString());
		 	String[] columns = {
					MediaStore.Audio.Albums._ID,
					MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.ALBUM_ART,
		            MediaStore.Audio.Albums.ARTIST};
			String orderBy = MediaStore.Audio.Albums.ALBUM;
			managedQuery(
					MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,columns, 
					null,
					null, 
	                orderBy);
			String where=MediaStore.Audio.Media.ALBUM+"=?";
			String[] whereVal={albumlist.get(albumposition).toString()};
			String[] column = { MediaStore.Audio.Media.DATA,
					MediaStore.Audio.Media._ID,
					MediaStore.Audio.Media.TITLE,
					MediaStore.Audio.Media.DISPLAY_NAME,
					MediaStore.Audio.Media.MIME_TYPE,
					MediaStore.Audio.Media.ALBUM_ID };
			Cursor cursor1 = managedQuery(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					column, 
					where,
				    whereVal, 
					orderBy);
			  if(cursor1.moveToFirst()){ 
	           do {
	        	    
				    albumid1=cursor1.getString(cursor1.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
		        	File localFile1 = new File(cursor1.getString(cursor1.getColumnIndex(MediaStore.Audio.Media.DATA)));
		        	// src holds the track currently being rewritten. After the loop it names the
		        	// last track, which is the one the scanner later scans.
		        	src=localFile1;
		        	MusicMetadataSet src_set = null;
		        	try {
					src_set = new MyID3().read(src);
					} catch (IOException e1) {
					 e1.printStackTrace();
					}

					if (src_set == null){
					Log.i("NULL", "NULL");
					}
					else {
					try {
					IMusicMetadata metadata = src_set.getSimplified();
					metadata.getArtist();
					metadata.getAlbum();
					// The rewritten tag goes to a sibling file named "file" and is then moved over
					// the source track.
					File tempFile = new File(src.getParent() + "/file");
					// The new tag values are given as a metadata object in which only the album is
					// set. The rewrite goes to the temporary sibling file.
					MusicMetadata meta = new MusicMetadata("name");
					meta.setAlbum(renamedalbum);

				      new MyID3().write(src, tempFile, src_set, meta);
				      tempFile.renameTo(src);
				      } catch (Exception e) {
			          e.printStackTrace();
				     }
					}
	        	
			} while (cursor1.moveToNext());
			}
			// The connection is asynchronous: once connected, it scans src as audio, and when that
			// scan completes it disconnects itself.
			scanner = new MediaScannerConnection(getApplicationContext(), new MediaScannerConnectionClient() {
				public void onMediaScannerConnected() {
                try{
				scanner.scanFile(src.getPath(), "audio/*");}catch(Exception e){}
				}

				public void onScanCompleted(String path, Uri uri) {
					scanner.disconnect();
					}
				   });
					scanner.connect();
			
			    firstpos = listview.getFirstVisiblePosition();
				// Only the album name is replaced in the list, so the row shows the new name
				// before the media store catches up. The art, artist and id lists stay as they
				// were.
				albumlist.set(albumposition, renamedalbum);
				try
			    {
			    sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,Uri.parse("file://"+  Environment.getExternalStorageDirectory())));
			    }catch(Exception e){}
				// The adapter is built here off the UI thread and attached in onPostExecute along
				// with the saved position.
				adapter = new ListAdapter1(albumartlist.toArray(new String[albumartlist.size()]),
						albumlist.toArray(new String[albumlist.size()]), artistlist.toArray(new String[artistlist.size()]), ListAlbumActivity.this);
			return null;	
		}
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			listview.setAdapter(adapter);
			listview.setSelection(firstpos);
			if (mDialog2.isShowing()) {
				mDialog2.dismiss();
			   }
		   }	
	}

	/**
	 * Walks every track in the media store and deletes the album-art row for each track's album
	 * id. Albums with several tracks are deleted repeatedly, and the later deletes match nothing.
	 * Covers embedded in the tags are left alone.
	 */
	class clearallalbums extends AsyncTask<Object, String, String> {
		Context context;
		ProgressDialog mDialog2;
		
		protected void onPreExecute() {
		    super.onPreExecute();
			mDialog2 = new ProgressDialog(ListAlbumActivity.this);
			if (!mDialog2.isShowing()) {
			mDialog2.setMessage("Deleting Album Covers...");
			mDialog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialog2.setCanceledOnTouchOutside(false);
			mDialog2.setCancelable(true);
			mDialog2.show();
			}
			
		}

		protected String doInBackground(Object... params) {
				String[] columns = {
				MediaStore.Audio.Albums._ID,
				MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.ALBUM_ART,
	            MediaStore.Audio.Albums.ARTIST};
				String orderBy = MediaStore.Audio.Albums.ALBUM;
				managedQuery(
				MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,columns, 
				null,
				null, 
                orderBy);
				String[] column = { MediaStore.Audio.Media.DATA,
				    MediaStore.Audio.Media._ID,
					MediaStore.Audio.Media.TITLE,
					MediaStore.Audio.Media.DISPLAY_NAME,
					MediaStore.Audio.Media.MIME_TYPE,
					MediaStore.Audio.Media.ALBUM_ID };
				Cursor cursor1 = managedQuery(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					column, 
					null,
					null, 
					orderBy);
				if(cursor1.moveToFirst()){ 
				do {
				    albumid1=cursor1.getString(cursor1.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
		        	new File(cursor1.getString(cursor1.getColumnIndex(MediaStore.Audio.Media.DATA))); 
					try{
					// Deletes the remembered art file on the first pass only. albumartname is set
					// to null right after, so later passes throw here and the catch skips the
					// delete.
					File file=new File (albumartname);
					file.delete();}
					catch(Exception e){}
				    try{
				    	albumartname=null;
						Uri localUri = Uri.parse("content://media/external/audio/albumart");
						ContentResolver res = getBaseContext().getContentResolver();
						ContentValues values = new ContentValues();		
						values.put("album_id", albumid1);
						values.put("_data", albumartname);
					    // The delete uses the album id content URI of the album-art table. A
					    // failure for one track is caught and the loop moves to the next.
					    res.delete(ContentUris.withAppendedId(localUri,Integer.parseInt(albumid1)), null, null);
				    }catch(Exception e){}
			    } while (cursor1.moveToNext());
				}
				return null;	
			}
		
		/**
		 * Reloads the list so the cleared covers disappear and those albums return to the missing
		 * list, keeping the scroll position, then dismisses the dialog.
		 */
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		    int firstpos = listview.getFirstVisiblePosition();
			refresh();
			listview.setSelection(firstpos);
			if (mDialog2.isShowing()) {
				mDialog2.dismiss();
			}
		}
	}
	
	/**
	 * Runs the WVersionManager check with a version file URL, a reminder timer and an update icon.
	 * Any exception is swallowed, so a failed check has no visible effect.
	 */
	class checkversion extends AsyncTask<Object, Void, String> {
		Context context;
		ProgressDialog mDialog1;

		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected String doInBackground(Object... params) {
			try{
			WVersionManager versionManager = new WVersionManager(ListAlbumActivity.this);
	        versionManager.setVersionContentUrl("http://help.example/aacf/aacfversion.txt");
	        versionManager.setReminderTimer(10080); 
	        versionManager.setIcon(ListAlbumActivity.this.getResources().getDrawable(R.drawable.update1));
	        versionManager.checkVersion();
			}catch(Exception e){}
			return null;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}
}
