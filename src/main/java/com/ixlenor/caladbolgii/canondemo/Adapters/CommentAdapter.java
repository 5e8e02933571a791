/*
 * Shows comments in a list from three parallel arrays, one row per index with the commenter's
 * name, date and text. The row count comes from the name array alone. The date and comment arrays
 * must be at least as long, or getView throws ArrayIndexOutOfBoundsException at the extra
 * positions.
 */
package com.ixlenor.caladbolgii.canondemo.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlenor.caladbolgii.canondemo.R;

public class CommentAdapter extends BaseAdapter {

    Context context;
    String name[], date[], comment[];
    /**
     * Static, so every instance shares the inflater set by the most recently constructed adapter.
     */
    private static LayoutInflater inflater = null;

    public CommentAdapter(Context context, String[] name, String[] date, String[] comment) {
        this.name = name;
        this.date = date;
        this.comment = comment;
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return name.length;
    }
    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the comment data.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class Holder{

        TextView datetext;
        TextView commenttext;
        TextView nametext;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        // A new row is inflated on every call without reusing convertView, and the holder lives
        // only for this call.
        Holder holder = new Holder();
        View commentview;
        commentview = inflater.inflate(R.layout.comment_item, null);
        holder.datetext = commentview.findViewById(R.id.date);
        holder.commenttext = commentview.findViewById(R.id.comment);
        holder.nametext = commentview.findViewById(R.id.comment_name);
        holder.datetext.setText(date[position]);
        holder.nametext.setText(name[position]);
        holder.commenttext.setText(comment[position]);

        return commentview;
    }
}
