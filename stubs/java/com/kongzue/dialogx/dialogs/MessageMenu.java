/*
 * Stand-in for DialogX's MessageMenu (not in the served DialogX 0.0.49): a menu with a title,
 * message and OK / cancel buttons, shown through the served BottomMenu, which does all the work.
 * The callbacks are handed this MessageMenu so callers' listeners typed on MessageMenu fit.
 */
package com.kongzue.dialogx.dialogs;

import com.kongzue.dialogx.interfaces.OnBottomMenuButtonClickListener;
import com.kongzue.dialogx.interfaces.OnMenuButtonClickListener;
import com.kongzue.dialogx.interfaces.OnMenuItemClickListener;
import com.kongzue.dialogx.interfaces.OnMenuItemSelectListener;

public class MessageMenu {

    private final BottomMenu menu;

    private MessageMenu(BottomMenu menu) {
        this.menu = menu;
    }

    public static MessageMenu show(String... menuList) {
        return new MessageMenu(BottomMenu.show(menuList));
    }

    /** The menu is already shown by the static show; this only shows it again if it was closed. */
    public MessageMenu show() {
        if (!menu.isShow()) menu.show();
        return this;
    }

    public MessageMenu setTitle(CharSequence title) {
        menu.setTitle(title);
        return this;
    }

    public MessageMenu setMessage(CharSequence message) {
        menu.setMessage(message);
        return this;
    }

    public MessageMenu setShowSelectedBackgroundTips(boolean show) {
        menu.setShowSelectedBackgroundTips(show);
        return this;
    }

    public MessageMenu setSelection(int index) {
        menu.setSelection(index);
        return this;
    }

    public MessageMenu setOnMenuItemClickListener(OnMenuItemClickListener<MessageMenu> listener) {
        if (listener instanceof OnMenuItemSelectListener) {
            // BottomMenu turns on item selection only for a select listener, so one is kept here.
            OnMenuItemSelectListener<MessageMenu> select = (OnMenuItemSelectListener<MessageMenu>) listener;
            menu.setOnMenuItemClickListener(new OnMenuItemSelectListener<BottomMenu>() {
                @Override
                public boolean onClick(BottomMenu dialog, CharSequence text, int index) {
                    return select.onClick(MessageMenu.this, text, index);
                }

                @Override
                public void onOneItemSelect(BottomMenu dialog, CharSequence text, int index, boolean select1) {
                    select.onOneItemSelect(MessageMenu.this, text, index, select1);
                }

                @Override
                public void onMultiItemSelect(BottomMenu dialog, CharSequence[] text, int[] index) {
                    select.onMultiItemSelect(MessageMenu.this, text, index);
                }
            });
        } else {
            menu.setOnMenuItemClickListener(listener == null ? null
                    : (dialog, text, index) -> listener.onClick(this, text, index));
        }
        return this;
    }

    public MessageMenu setOkButton(CharSequence text, OnMenuButtonClickListener<MessageMenu> listener) {
        menu.setOkButton(text, button(listener));
        return this;
    }

    public MessageMenu setCancelButton(CharSequence text) {
        menu.setCancelButton(text);
        return this;
    }

    public MessageMenu setCancelButton(CharSequence text, OnMenuButtonClickListener<MessageMenu> listener) {
        menu.setCancelButton(text, button(listener));
        return this;
    }

    private OnBottomMenuButtonClickListener<BottomMenu> button(OnMenuButtonClickListener<MessageMenu> listener) {
        return (dialog, v) -> listener != null && listener.onClick(this, v);
    }
}
