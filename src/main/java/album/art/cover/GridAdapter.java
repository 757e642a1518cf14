package album.art.cover;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

// Cover grid cells in the order of the given lists, so a clicked position indexes urls directly.
public class GridAdapter extends BaseAdapter {
	String[] tbUrls;
	String[] urls;
	Context context;
	final Bitmap[] thumbs;
	final boolean[] asked;

	public GridAdapter(String[] tbUrls, String[] urls, Context context) {
		this.tbUrls = tbUrls;
		this.urls = urls;
		this.context = context;
		// urls needs at least tbUrls' length, since getItem reads it at the same position.
		thumbs = new Bitmap[tbUrls.length];
		asked = new boolean[tbUrls.length];
	}

	public int getCount() {
		return tbUrls.length;
	}

	public Object getItem(int position) {
		return urls[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv = (ImageView) convertView;
		if (iv == null) {
			iv = new ImageView(context);
			// Cells fill the column width and are 120 dp high; at density 2 that is 240 px.
			iv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					(int) (120 * context.getResources().getDisplayMetrics().density)));
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		// Null until loaded, which also clears the cover a recycled cell last showed.
		iv.setImageBitmap(thumbs[position]);
		// The grid asks for the same cell several times; each thumbnail is fetched once.
		if (!asked[position]) {
			asked[position] = true;
			new LoadThumb(position).execute();
		}
		return iv;
	}

	// Loads one thumbnail off the main thread, then redraws the grid's cells.
	class LoadThumb extends AsyncTask<Void, Void, Bitmap> {
		final int position;

		LoadThumb(int position) {
			this.position = position;
		}

		protected Bitmap doInBackground(Void... params) {
			return ((AlbumArtCoverFinderActivity) context).getImage1(tbUrls[position]);
		}

		protected void onPostExecute(Bitmap bmp) {
			// A null bitmap is stored as it is, and with asked already set the cell is never
			// fetched again.
			thumbs[position] = bmp;
			notifyDataSetChanged();
		}
	}
}
