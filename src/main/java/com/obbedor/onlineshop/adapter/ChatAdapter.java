/*
 * Renders a chat conversation as bubbles. Messages with sender "0" sit on the left in admin
 * colors, and messages with sender "1" sit on the right in a bubble filled with the shop color
 * from DataPref. A message tied to a product shows the product name as a link that opens
 * BarangActivity with that product's id. getView reads whichever list was last set through the
 * constructor or setChatDetil, and the static getColor helper resolves color resources on each API
 * level.
 */
package com.obbedor.onlineshop.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.activity.BarangActivity;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.model.ChatItem;

import java.util.ArrayList;

public class ChatAdapter extends BaseAdapter {
	 
    private Activity activity;
    private ArrayList<ChatItem> data_chat = new ArrayList<ChatItem>();
    private LayoutInflater inflater = null;
    /**
     * Holds the row view being filled. The click listener below takes its context from this field.
     */
    private View vi;
 
    public ChatAdapter(Activity a, ArrayList<ChatItem> b) {
        activity = a;
        data_chat = b;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
 
    public int getCount() {
        return data_chat.size();
    }
 
    public Object getItem(int position) {
        return data_chat.get(position);
    }
 
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Replaces the list that getCount and getView read. This method does not refresh the list view
     * itself.
     */
    public void setChatDetil(ArrayList<ChatItem> chatDetil) {
    	this.data_chat = chatDetil;
    }
 
    public View getView(int position, View v, ViewGroup parent) {
        vi = v;
        if(v == null) {
        	vi = inflater.inflate(R.layout.layout_chat, null);
        }
        
        DataPref pref = new DataPref(activity.getApplicationContext());
        TextView textViewMessage = vi.findViewById(R.id.textViewMessage);
        TextView textViewTimeSent = (TextView) vi.findViewById(R.id.textViewTimeSent);
        TextView textViewNamaBarang = (TextView) vi.findViewById(R.id.textViewNamaBarang);
        LinearLayout layoutBubble = (LinearLayout) vi.findViewById(R.id.layoutBubble);
        LinearLayout layoutChat = (LinearLayout) vi.findViewById(R.id.layoutChat);
        LinearLayout layoutLampiran = (LinearLayout) vi.findViewById(R.id.layoutLampiran);
        
        final ChatItem chatItem = data_chat.get(position);
        final String idbarang = chatItem.getIdBarang();
        String namaBarang = chatItem.getNamaBarang();
        // A product id of "", "null" or "0" means the message has no attachment, so the attachment
        // block is hidden.
        if (idbarang.equals("") || idbarang.equals("null") || idbarang.equals("0")) {
        	layoutLampiran.setVisibility(View.GONE);
        }
        else {
	        layoutLampiran.setVisibility(View.VISIBLE);
	        textViewNamaBarang.setText(namaBarang);
	        // The listener captures idbarang, so each row opens the product it was bound with,
	        // passed as the "idbarang" extra.
	        textViewNamaBarang.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					Intent i = new Intent(vi.getContext(), BarangActivity.class);
					i.putExtra("idbarang", idbarang);
					vi.getContext().startActivity(i);
				}
			});
        }
        textViewMessage.setText(chatItem.getMessage());
        textViewTimeSent.setText(chatItem.getTimeSent());
        // No sender value other than "0" or "1" changes the bubble, gravity or text colors. Such a
        // row keeps whatever styling its recycled view had.
        if (chatItem.getSender().equals("0")) {
        	layoutBubble.setBackgroundResource(R.drawable.bubble_admin);
        	layoutChat.setGravity(Gravity.LEFT);
        	textViewMessage.setTextColor(getColor(vi.getContext(), R.color.colorFontBubbleAdmin));
        	textViewNamaBarang.setTextColor(getColor(vi.getContext(), R.color.colorFontBubbleAdmin));
        	textViewTimeSent.setTextColor(getColor(vi.getContext(), R.color.colorFontTimeBubbleAdmin));
        }
        else if (chatItem.getSender().equals("1")) {
        	layoutBubble.setBackgroundResource(R.drawable.bubble_member);
        	// The cast requires bubble_member to load as a GradientDrawable. setColor then fills
        	// it with the shop color parsed from DataPref.
        	GradientDrawable drawableBubble = (GradientDrawable) layoutBubble.getBackground();
        	drawableBubble.setColor(Color.parseColor(pref.getColor()));
        	layoutChat.setGravity(Gravity.RIGHT);
        	textViewMessage.setTextColor(getColor(vi.getContext(), R.color.colorFontBubbleMember));
        	textViewNamaBarang.setTextColor(getColor(vi.getContext(), R.color.colorFontBubbleMember));
        	textViewTimeSent.setTextColor(getColor(vi.getContext(), R.color.colorFontTimeBubbleMember));
        }
         
        return vi;
    }
    
    /**
     * On API 23 and above, ContextCompat.getColor resolves the color against the context. Older
     * versions fall back to Resources.getColor(int).
     */
    public static final int getColor(Context context, int id) {
        final int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.M) {
            return ContextCompat.getColor(context, id);
        } else {
            return context.getResources().getColor(id);
        }
    }
}
