package album.art.cover;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

// Album list rows: cover, album name and artist, one row per index of the three arrays.
public class ListAdapter1 extends BaseAdapter {
	String[] albumart;
	String[] album;
	String[] artist;
	Context context;

	public ListAdapter1(String[] albumart, String[] album, String[] artist, Context context) {
		this.albumart = albumart;
		this.album = album;
		this.artist = artist;
		this.context = context;
	}

	public int getCount() {
		// Rows follow album; albumart and artist need at least as many entries, or getView runs
		// past their ends.
		return album.length;
	}

	public Object getItem(int position) {
		return album[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing parent with false keeps listrow's layout params without attaching; the list
			// adds the row itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.listrow, parent, false);
		}
		ImageView cover = convertView.findViewById(R.id.cover);
		// The cover file is decoded from its path; albumcover5 stands in where there is none
		// or it cannot be read.
		Bitmap bmp = albumart[position] == null ? null : BitmapFactory.decodeFile(albumart[position]);
		// A reused row always gets an image set, so it never keeps another album's cover.
		if (bmp == null) {
			cover.setImageResource(R.drawable.albumcover5);
		} else {
			cover.setImageBitmap(bmp);
		}
		((TextView) convertView.findViewById(R.id.album)).setText(album[position]);
		((TextView) convertView.findViewById(R.id.artist)).setText(artist[position]);
		return convertView;
	}
}
