/*
 * Binds each chat line of a live room to a row of the given layout, which must hold the
 * chat_nick_name and chat_content TextViews; the list passed in backs the adapter.
 */
package com.valmezo.itmooc.itmoocandroid.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valmezo.itmooc.itmoocandroid.R;
import com.valmezo.itmooc.itmoocandroid.live.bean.LiveChatBean;

import java.util.List;

/**
 * The chat lines of a live room, over the list the room appends to.
 */
public class LiveChatAdapter extends ArrayAdapter<LiveChatBean> {

    private final int resource;

    public LiveChatAdapter(Context context, int resource, List<LiveChatBean> chats) {
        super(context, resource, chats);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list offers one, inflating the layout only otherwise.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        // No separator is added between the two texts, since the nick name already ends with the
        // colon.
        LiveChatBean chat = getItem(position);
        ((TextView) view.findViewById(R.id.chat_nick_name)).setText(chat.getNickName());
        ((TextView) view.findViewById(R.id.chat_content)).setText(chat.getContent());
        return view;
    }
}
