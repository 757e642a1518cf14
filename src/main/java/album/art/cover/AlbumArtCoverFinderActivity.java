/*
 * Lets the user pick a cover image from web image search results and write it into the tracks of
 * an album. onCreate reads the album name, current art path and album id from the launching
 * intent, fills the search box and, if a network is up, starts a GetImage task; the search button
 * and EndlessScrollListener start further ones. GetImage appends to two shared parallel lists of
 * full-size and thumbnail URLs, advances the shared offset start, and rebuilds the grid adapter
 * from those lists. Tapping a grid item runs SetImage with that position, which downloads the
 * full-size image, rewrites the ID3 picture of each track whose album matches, stores a new
 * album-art file, registers it with the media provider, and closes the activity on success.
 */
package album.art.cover;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.cmc.music.metadata.ImageData;
import org.cmc.music.metadata.MusicMetadata;
import org.cmc.music.metadata.MusicMetadataSet;
import org.cmc.music.myid3.MyID3;
import org.json.JSONObject;

public class AlbumArtCoverFinderActivity extends Activity {
	
	// Keep the screen in portrait mode.
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	/**
	 * Banner view created in onCreate; it stays null if setup throws before the view is
	 * constructed.
	 */
	private com.google.android.gms.ads.AdView mAdView;
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.coverfinder);
			// The display does not turn off while this window is shown, which covers long searches
			// and saves.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			
			// Any failure while building or loading the ad is only logged, so the rest of onCreate
			// still runs.
			try {
				// Create the adView
				mAdView = new com.google.android.gms.ads.AdView(this);
				mAdView.setAdUnitId("YOUR_AD_UNIT_ID");
			    mAdView.setAdSize(AdSize.BANNER);

			    LinearLayout layout = findViewById(R.id.ad_layout);

			    // Add the adView to it
			    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			    AdRequest request = new AdRequest.Builder()            
	                .build();
		        layout.addView(mAdView, params);
		        mAdView.loadAd(request);

			} catch (Exception e) {
				Log.i("admob", e.toString());
			}
			
			// Initial Variables
			Intent i =this.getIntent();
			// albumname is the first search query and also the selection value SetImage uses to
			// find the tracks; albumartname is the art file path that SetImage deletes before
			// writing its own.
			albumname=i.getStringExtra("album");
			albumartname = i.getStringExtra("albumart");
			albumid1=i.getStringExtra("albumid");
			
			// Find views.
			gridview=findViewById(R.id.gridView1);
			edittext=findViewById(R.id.editText1);
			final Button button = findViewById(R.id.button1);
			edittext.setImeOptions(EditorInfo.IME_ACTION_DONE);

			// Initial Progress Bar.
			mDialog = new ProgressDialog(this);
	        mDialog1 = new ProgressDialog(this);
	        
	      //Set text of EditText to Album and decide if Internet is available or not.
			edittext.setText(albumname);
			// Without a connection no search starts and the grid stays empty until the user
			// presses the button.
			if(isConnected()){		
				//Image Grid.
				GetImage g = new GetImage();
		        g.execute(albumname);
			}
			else{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("No Internet !!!");
				builder.setMessage("No data connection found. Please connect to internet and try again.");
				builder.setCancelable(true);
				builder
						.setPositiveButton(
								" OK ",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {		
												dialog.cancel();
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
	
			}
			
			// Search Button Click.
			button.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View arg0) {
					// A new search resets the page offset and empties both URL lists, so grid
					// positions line up with the new results; the scroll listener then sees a
					// smaller item count and restarts its paging.
					start=0;
					gridview.setSelection(0);
					urlarraylist.clear();
					tburlarraylist.clear();
		            GetImage h = new GetImage();
		            h.execute(edittext.getText().toString());
				}
			});
			
			// The no-argument constructor leaves the threshold at 0, so the next page is fetched
			// only once the last item is on screen.
			gridview.setOnScrollListener(new EndlessScrollListener());
			
			// On Image Click.
			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

	            	// The clicked position is used as an index into urlarraylist, which matches
	            	// because the adapter is built from that list in the same order.
	            	SetImage s=new SetImage();
	            	s.execute(position);
	            }

	        });
		}
		
		// Check Internet Connectivity.
		public boolean isConnected() {
	        ConnectivityManager connectivityManager = (ConnectivityManager)
	    			getSystemService(CONNECTIVITY_SERVICE);
	    	// True while a network is connected or still connecting; false when there is no active
	    	// network at all.
	    	NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
	    	return (activeNetInfo != null && activeNetInfo.isConnectedOrConnecting());
		}
		
		// For Infinite Image Search.
		public class EndlessScrollListener implements AbsListView.OnScrollListener {
	        
	        /**
	         * How many items before the end of the grid trigger the next fetch.
	         */
	        private int visibleThreshold = 0;
	        private int currentPage = 0;
	        /**
	         * Item count when the last page arrived; a larger count later means the pending fetch
	         * has landed.
	         */
	        private int previousTotal = 0;
	        
	        public EndlessScrollListener() {
	        }
	        public EndlessScrollListener(int visibleThreshold) {
	            this.visibleThreshold = visibleThreshold;
	        }

	        @Override
	        public void onScroll(AbsListView view, int firstVisibleItem,
	                int visibleItemCount, int totalItemCount) {
	            // A smaller item count means a new search, which starts the paging afresh.
	            if (totalItemCount < previousTotal) {
	                previousTotal = 0;
	                loading = true;
	            }
	            // loading is the activity's field and starts true; it clears once the grid reports
	            // more items than before, marking the pending page as arrived.
	            if (loading && totalItemCount > previousTotal) {
	                loading = false;
	                previousTotal = totalItemCount;
	                currentPage++;
	            }
	            // With threshold 0, 24 items and 9 visible, a fetch starts when firstVisibleItem
	            // reaches 15, that is, when the last item is visible.
	            if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
	                GetImage h = new GetImage();
	                // Later pages query for the text in the box, from the page offset start.
	                h.execute(edittext.getText().toString());
	                // Set at once so further scroll callbacks before the page arrives do not start
	                // duplicate tasks.
	                loading = true;
	            }
	        }

	        @Override
	        public void onScrollStateChanged(AbsListView view, int scrollState) {
	        }
	    }
		
		// Online Image Search. 
		class GetImage extends AsyncTask<Object, Void, String>
		{
			Context context;

			// Run before querying the site.
			protected void onPreExecute() 
		    {
		        super.onPreExecute();
		        // The dialog is set up and shown only if it is not already visible, so overlapping
		        // fetches share one spinner.
		        if(!mDialog.isShowing()){
		        mDialog.setMessage("Please Wait, Searching Album Covers...");
		        mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		        mDialog.setCanceledOnTouchOutside(false);
		        mDialog.setCancelable(true);
		        mDialog.show();
		        }
		        return;
		    }
		    
			// Run in background: Query the image sites and store image urls. 		     
		    protected String doInBackground(Object... args) {
		    	
		    	try{
		    		
		    		try{
		    			JSONObject json;
		    			// searchtext is shared activity state, overwritten by each task with the
		    			// percent-encoded query.
		    			searchtext = Uri.encode(args[0].toString());
		    			
		    			// Three requests per task, each asking for rsz results; start grows by 8
		    			// after each URL is built, so from 0 one task asks for offsets 0, 8 and 16
		    			// and leaves start at 24.
		    			for(int i2=1;i2<=3;i2++){		            
				            URL url = new URL("http://ajax.googleapis.com/ajax/services/search/images?" +
				                    "v=1.0&q=" + searchtext+"%20music%20album%20cover%20art&imgsz=small|medium|large|xlarge&rsz="+rsz+"&start="+String.valueOf(start));
				
				            start=start+rsz;
				            URLConnection connection = url.openConnection();
				        	connection.setConnectTimeout(15000);
				        	connection.setReadTimeout(15000);
				            String line;
				            StringBuilder builder = new StringBuilder();
				            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));								
							while((line = reader.readLine()) != null) {
								builder.append(line);
							}
							reader.close();													
							json = new JSONObject(builder.toString());							
							for(int i1 = 0;i1<rsz;i1++){
								String s=json.getJSONObject("responseData").getJSONArray("results").getJSONObject(i1).getString("url");
								// Only URLs ending in .jpg, .png or .jpeg are kept, and the full
								// and thumbnail URLs are added together so both lists keep the
								// same index for one result.
								if(s.endsWith(".jpg")||s.endsWith(".png")||s.endsWith(".jpeg")){
									urlarraylist.add(s);
									tburlarraylist.add(json.getJSONObject("responseData").getJSONArray("results").getJSONObject(i1).getString("tbUrl"));
									
								}
										
						}
					}			            
				} 
		    		catch(Exception ex){
		    			// Retry from the first page with longer timeouts.
		    			start=0;	    			
		    			Log.e("Timeout", ex.toString()+"-");
		    			JSONObject json;
		    			searchtext = Uri.encode(args[0].toString());
		    			
		    			// The lists are not cleared here, so entries added before the failure
		    			// remain and the retried results are appended after them.
		    			for(int i2=1;i2<=3;i2++){		            
		    			
				            URL url = new URL("http://ajax.googleapis.com/ajax/services/search/images?" +
				                    "v=1.0&q=" + searchtext+"%20music%20album%20cover%20art&imgsz=small|medium|large|xlarge&rsz="+rsz+"&start="+String.valueOf(start));
				
				            start=start+rsz;
				            URLConnection connection = url.openConnection();
				        	// Connect and read timeouts are doubled from 15 to 30 seconds for the
				        	// retry.
				        	connection.setConnectTimeout(30000);
				        	connection.setReadTimeout(30000);
				            String line;
				            StringBuilder builder = new StringBuilder();
				            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
								
							while((line = reader.readLine()) != null) {
								builder.append(line);
							}
							reader.close();
							
							json = new JSONObject(builder.toString());
							
							for(int i1 = 0;i1<rsz;i1++){
								String s=json.getJSONObject("responseData").getJSONArray("results").getJSONObject(i1).getString("url");
								if(s.endsWith(".jpg")||s.endsWith(".png")||s.endsWith(".jpeg")){
									urlarraylist.add(s);
									tburlarraylist.add(json.getJSONObject("responseData").getJSONArray("results").getJSONObject(i1).getString("tbUrl"));			
								}									
									
							}
		    			}	
		    		}
		    	}
		    	catch (Exception e)
				{
		    		
				}
		    	
		    	// The result is not used; onPostExecute reads the shared lists instead, and any
		    	// failure of the retry is swallowed above, so it still runs.
		    	return null;
		    	
		    }
		    
		    // Once fetched, Display Images and dismiss the Progress Bar.
		    protected void onPostExecute(String names) {
		    	super.onPostExecute(names);
		    		// Replacing the adapter resets the scroll, so the grid is moved back to the
		    		// item that was visible.
		    		int index=gridview.getFirstVisiblePosition();	
		    		// The arrays are built from the lists at this moment, so results appended
		    		// later show only after the next rebuild.
		    		gridview.setAdapter(new GridAdapter(tburlarraylist.toArray(new String[tburlarraylist.size()]),urlarraylist.toArray(new String[urlarraylist.size()]),AlbumArtCoverFinderActivity.this));
		        	gridview.setSelection(index);
		    		
		    	// Dismissed only here, so the spinner stays up until the fetch finishes, however
		    	// it ended.
		    	if (mDialog.isShowing()) {
		    		mDialog.dismiss();
		    	} 	
		    }
		}
		
		// Load Image from Url for Display.
		public Bitmap getImage1(String s) {
			InputStream in = null;
			Bitmap bmp = null;
			// The URL is percent-decoded before opening; any exception while opening or decoding
			// yields null.
			s=Uri.decode(s);
		
			try {			
				BitmapFactory.Options options=new BitmapFactory.Options();
				in = new URL(s).openStream();
				bmp = BitmapFactory.decodeStream(in,null,options);in.close();		
			} 
			catch (Exception e) {
				bmp=null;
			}
		
			return bmp;
		}	
	
		// Save selected image to Music file.
		class SetImage extends AsyncTask<Object, String, String>{
			Context context;
			ProgressDialog mProgressDialog;
			
			@Override
			protected void onPreExecute() 
		    {
		        super.onPreExecute();
		        // A new dialog is created for each save, so it is not yet showing when checked
		        // below.
		        mProgressDialog = new ProgressDialog(AlbumArtCoverFinderActivity.this);
		        if(!mProgressDialog.isShowing()){
		        mProgressDialog.setTitle("Saving Album Cover...");
		        // Starts indeterminate; onProgressUpdate switches it to determinate when the first
		        // track is reached.
		        mProgressDialog.setMessage(Html.fromHtml("Connecting...")); 
		        mProgressDialog.setIndeterminate(true);
		        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		        mProgressDialog.setCanceledOnTouchOutside(false);
		        mProgressDialog.setCancelable(true);
		        mProgressDialog.show();
		        }
		        return;
		    }
		    
			protected String doInBackground(Object... args) {
				
				try {
				// args[0] is the clicked grid position, used as the index into urlarraylist.
				int pass=Integer.parseInt(args[0].toString());
				
	        	  DefaultHttpClient httpClient = new DefaultHttpClient();
	        	  HttpGet request = new HttpGet(urlarraylist.get(pass).toString());
	        	  HttpResponse response = httpClient.execute(request);
	        	  final HttpEntity entity = response.getEntity();
	        	  // The length is negative when the server does not report it, and only a known
	        	  // length is compared with the bytes read.
	        	  long len = entity.getContentLength();
	        	  InputStream is = entity.getContent();
	        	  ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	        	  byte[] chunk = new byte[8192];
	        	  int n;
	        	  while ((n = is.read(chunk)) != -1) {
	        	     buffer.write(chunk, 0, n);
	        	  }
	        	  is.close();
	        	  httpClient.getConnectionManager().shutdown();
	        	  byte[] imageBlob = buffer.toByteArray();
	        	  // A reported length of 50000 with 48000 bytes read throws here, skipping all
	        	  // file writes and setting exception to 1.
	        	  if (len >= 0 && imageBlob.length != len) {
	        	     throw new IOException("Incomplete image download");
	        	  }
				
	    		String[] mProjection1 = {   
        			// 0
        			MediaStore.Audio.Albums._ID,
        			// 1
        			MediaStore.Audio.Albums.ALBUM, 
        			// 2
        			MediaStore.Audio.Albums.ALBUM_ART,
        			// 3
        			MediaStore.Audio.Albums.ARTIST
        			};
				managedQuery(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, mProjection1, null, null, null);
				
        		String[] mProjection = {
    				// 0
    				android.provider.MediaStore.Audio.Media.DATA, 
    				// 1
    				android.provider.MediaStore.Audio.Media._ID,
    				// 2
    				android.provider.MediaStore.Audio.Media.TITLE,
    				// 3
    				android.provider.MediaStore.Audio.Media.DISPLAY_NAME,
    				// 4
    				android.provider.MediaStore.Audio.Media.MIME_TYPE,
    				// 5 imageId from albums table
    				android.provider.MediaStore.Audio.Media.ALBUM_ID
    				
    				};
        		// Tracks are chosen by exact album name from the launching intent, not by album
        		// id, and visited in title order.
        		String mSelectionClause = "album=?";
        		String[] mSelectionArgs = {albumname};
        		String mSortOrder = MediaStore.Audio.Media.TITLE;

        		Cursor cursor = managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mProjection, mSelectionClause, mSelectionArgs, mSortOrder);
        		
        		// The maximum is the track count and progress is the cursor position, so with 10
        		// tracks the bar reaches 9 when the last track starts.
        		mProgressDialog.setMax(cursor.getCount());
        		
        		if (cursor.moveToFirst()) {
    				do {
    					// albumid comes from each track row, so the art registration below uses
    					// the id of the row being processed.
    					albumid=cursor.getString(cursor.getColumnIndex("album_id"));
    					File file = new File(cursor.getString(cursor.getColumnIndex("_data")));
    		            
    					String pos=String.valueOf(cursor.getPosition());
						publishProgress(pos,albumname,file.getName());
    					// Files for which the ID3 reader returns no metadata keep their tags, but
    					// still go through the album-art steps below.
    					MusicMetadataSet src_set = new MyID3().read(file); 	            
    				    if (src_set == null){} // source file has no metadata
    				    else {
    				            MusicMetadata metadata = src_set.merged;
    				          metadata.clearPictureList();
    				        	   // The downloaded bytes are tagged as PNG or JPEG by the URL's ending,
    				        	   // and replace every existing picture in the tag.
    				        	   metadata.addPicture(new ImageData(imageBlob,urlarraylist.get(pass).endsWith(".png")?"image/png":"image/jpeg","JPG",3));
    			    		// The tag is written into a temporary file named file in the track's
    			    		// directory, which then replaces the original by rename.
    			    		File tmp=new File(file.getParent()+"/file");
    				      new MyID3().write(file, tmp, src_set, metadata);    
    				            
    				            tmp.renameTo(file);
    			    		}
    					// The previous art file is deleted on each pass; from the second track on
    					// that is the file written by the pass before.
    					try{    					
    		    			new File(albumartname).delete();
    		    		}
    		    		catch(Exception ex){}
    					// Each pass writes a new file named by the current time in milliseconds
    					// under the media provider's album thumbs directory.
    					albumartname=Environment.getExternalStorageDirectory()+"/Android/data/com.android.providers.media/albumthumbs/"+System.currentTimeMillis();
    					FileOutputStream fos = new FileOutputStream(albumartname);	
    			    	fos.write(imageBlob);
    			    	fos.close();				    	
    			    	Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
    			    	ContentResolver res = getBaseContext().getContentResolver();
    			    	ContentValues values = new ContentValues();
    			    	values.put("album_id",albumid);
    			    	values.put("_data",albumartname);
    			    	// The row is inserted and then updated by album id, so an album that
    			    	// already has an art row also points at the new file.
    			    	res.insert(sArtworkUri, values);
    			        Uri uri = ContentUris.withAppendedId(sArtworkUri,Integer.parseInt(albumid));
    			        res.update(uri, values, null, null);
    					
    				}
    				while (cursor.moveToNext());
    				}
        		// Reached only if every track was processed; an exception stops the loop, leaving
        		// tracks handled earlier already changed.
        		exception=0;
				}
				catch (Exception e)
				{
					exception=1;
					Log.e("set image", e.toString());
		        }
				
				return null;
			}
			 @Override
			  protected void onProgressUpdate(String... values) {
			   super.onProgressUpdate(values);
			   mProgressDialog.setIndeterminate(false);
			   // values[0] is the cursor position, values[1] the album name and values[2] the file
			   // name, in the order given to publishProgress.
			   mProgressDialog.setProgress(Integer.parseInt(values[0]));  
			   SpannableString p = new SpannableString(Html.fromHtml("<b>Album:</b> "+values[1]+"<br><br><b>Song:</b>  "+values[2]+"<br><br>"));
			   
			   SpannableString note=new SpannableString("NOTE: Updated Album cover will not be reflected immediately in all your Mp3 Player's, You may need to restart your Player/Phone for the changes to take effect.");
			   // All three spans cover the whole note, making it small, red and bold italic
			   // beneath the album and song lines.
			   note.setSpan(new RelativeSizeSpan(0.7f), 0, note.length(), 0);
			   note.setSpan(new ForegroundColorSpan(Color.RED),0,note.length(),0);
			   note.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, note.length(), 0);
			   
			   mProgressDialog.setMessage(TextUtils.concat(p,note));
			  }
			@Override
		    protected void onPostExecute(String names) {
		    	super.onPostExecute(names);
		    	
		    	try{
		    		if (mProgressDialog.isShowing()) {
		    			mProgressDialog.dismiss();
		    		} 
		    	
		    	try{
	    	    	// A failure to send this broadcast is ignored, so the result toast below still
	    	    	// appears.
	    	    	sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,Uri.parse("file://"+Environment.getExternalStorageDirectory())));
	    		}
	    		catch(Exception ex){}
		    	
		    	// On success the activity closes; on failure it stays open so another image can be
		    	// picked.
		    	if(exception==0){
		    		Toast.makeText(getBaseContext(), "Album Art Updated Successfully.", Toast.LENGTH_LONG).show();
		    		finish();
		    	}
		    	else if(exception==1){
		    		Toast.makeText(getBaseContext(), "Album Art not Updated, Select different image.", Toast.LENGTH_LONG).show();
		    	}
		    	}
		    	catch(Exception e){}
		    }
		}
		
		// Variable Initialization.
		final int rsz=8;
		/**
		 * Set by SetImage: 0 after all tracks were processed, 1 after a failure; read in its
		 * onPostExecute.
		 */
		int exception;
		/**
		 * Result offset for the next search request, shared by all GetImage tasks and advanced by
		 * rsz per request.
		 */
		int start=0;
		GridView gridview;
		EditText edittext;
		ProgressDialog mDialog;
		ProgressDialog mDialog1;
		String albumid,albumartname;
		String searchtext;
		String albumid1;
		String albumname;
		/**
		 * Full-size image URLs; tburlarraylist holds the matching thumbnail URL at the same index.
		 */
		final ArrayList<String> urlarraylist= new ArrayList<String>();
		final ArrayList<String> tburlarraylist= new ArrayList<String>();
		/**
		 * Shared with EndlessScrollListener; true while a page fetch is pending, and true at start
		 * so the first load is awaited.
		 */
		private boolean loading = true;
		
}
