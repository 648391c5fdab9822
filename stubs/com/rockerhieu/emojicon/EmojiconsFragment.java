// Small working replacement of com.rockerhieu.emojicon.EmojiconsFragment (not served by any registry): a
// grid of emoji and a backspace key, built in code; taps go to the host activity's
// OnEmojiconClickedListener and OnEmojiconBackspaceClickedListener, which edit the input with
// input() and backspace().
package com.rockerhieu.emojicon;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rockerhieu.emojicon.emoji.Emojicon;

import java.util.ArrayList;
import java.util.List;

public class EmojiconsFragment extends Fragment {
    private EmojiconGridFragment.OnEmojiconClickedListener clickedListener;
    private OnEmojiconBackspaceClickedListener backspaceListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof EmojiconGridFragment.OnEmojiconClickedListener)
            clickedListener = (EmojiconGridFragment.OnEmojiconClickedListener) context;
        if (context instanceof OnEmojiconBackspaceClickedListener)
            backspaceListener = (OnEmojiconBackspaceClickedListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the Unicode smiley block is offered, in one grid; the library splits its emoji into
        // category tabs with a page of recently used ones.
        final List<Emojicon> emojicons = new ArrayList<>();
        // The Unicode "Emoticons" block: the smileys.
        for (int codePoint = 0x1F600; codePoint <= 0x1F64F; codePoint++)
            emojicons.add(new Emojicon(new String(Character.toChars(codePoint))));
        GridView grid = new GridView(getContext());
        grid.setNumColumns(7);
        grid.setAdapter(new ArrayAdapter<Emojicon>(getContext(), 0, emojicons) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = convertView == null ? emojiView(30) : (TextView) convertView;
                view.setText(getItem(position).getEmoji());
                return view;
            }
        });
        grid.setOnItemClickListener((parent, view, position, id) -> {
            if (clickedListener != null)
                clickedListener.onEmojiconClicked(emojicons.get(position));
        });
        TextView backspace = emojiView(24);
        backspace.setText("\u232B");
        // Each tap deletes once; the library's backspace key keeps deleting while it is held down.
        backspace.setOnClickListener(v -> {
            if (backspaceListener != null)
                backspaceListener.onEmojiconBackspaceClicked(v);
        });
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(backspace, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    private TextView emojiView(int textSizeSp) {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setTextSize(textSizeSp);
        int padding = (int) (6 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    // Replaces the selection (or inserts at the cursor) with the emoji.
    public static void input(EditText editText, Emojicon emojicon) {
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        editText.getText().replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji());
    }

    // Deletes like the keyboard's delete key: the selection, or the character (a whole emoji) before the cursor.
    public static void backspace(EditText editText) {
        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    }

    public interface OnEmojiconBackspaceClickedListener {
        void onEmojiconBackspaceClicked(View v);
    }
}
