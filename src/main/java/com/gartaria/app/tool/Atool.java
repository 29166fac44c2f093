/*
 * Switches a shared state panel (statewu, with icon statetb and text statewz) between hidden,
 * loading, empty and custom-message modes. Overloads taking a View search under that view.
 * Overloads taking an activity also toggle the root view, hiding it whenever the panel shows. A
 * call changes nothing unless every view it looks up exists.
 */
package com.gartaria.app.tool;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.gartaria.app.R;

public class Atool {

    /**
     * 状态
     * 0不显示
     * 1加载中
     * 2无数据
     */
    public static void State(View view,int type){
        if (view != null) {
            ConstraintLayout layout=view.findViewById(R.id.statewu);
            LinearLayout imageView=view.findViewById(R.id.statetb);
            TextView textView=view.findViewById(R.id.statewz);
            // A missing view makes the call a no-op, and a type other than 0, 1 or 2 changes
            // nothing either.
            if (layout != null&&imageView != null&&textView != null){
                if (type==0){
                    layout.setVisibility(View.GONE);
                }else if (type==1){
                    layout.setVisibility(View.VISIBLE);
                    // The icon is set as the LinearLayout's background, not as an image source.
                    imageView.setBackgroundResource(R.drawable.state_loading);
                    textView.setText("努力加载中");
                }else if (type==2){
                    layout.setVisibility(View.VISIBLE);
                    imageView.setBackgroundResource(R.drawable.state_empty);
                    textView.setText("暂无数据");
                }
            }
        }
    }

    public static void State(View view,String title){
        // The title-only form defaults to the state_not icon.
        State(view,title,true);
    }

    public static void State(View view, String title, boolean no){
        if (view != null) {
            ConstraintLayout layout=view.findViewById(R.id.statewu);
            LinearLayout imageView=view.findViewById(R.id.statetb);
            TextView textView=view.findViewById(R.id.statewz);
            if (layout != null&&imageView != null&&textView != null){
                layout.setVisibility(View.VISIBLE);
                // When no is true the state_not icon is shown; when false, the loading icon.
                imageView.setBackgroundResource(no?R.drawable.state_not:R.drawable.state_loading);
                // An empty title falls back to a generic data-error text; a null title throws
                // NullPointerException at isEmpty.
                textView.setText(title.isEmpty()?"数据异常":title);
            }
        }
    }

    /**
     * 状态
     * 0不显示
     * 1加载中
     * 2无数据
     */
    public static void State(AppCompatActivity view, int type){
        if (view != null) {
            ConstraintLayout layout=view.findViewById(R.id.statewu);
            ConstraintLayout root=view.findViewById(R.id.root);
            LinearLayout imageView=view.findViewById(R.id.statetb);
            TextView textView=view.findViewById(R.id.statewz);
            // root must exist too, so a layout without that id gets no state change.
            if (layout != null&&root!=null&&imageView != null&&textView != null){
                // Panel and content alternate: type 0 shows root, while types 1 and 2 hide it.
                if (type==0){
                    layout.setVisibility(View.GONE);
                    root.setVisibility(View.VISIBLE);
                }else if (type==1){
                    layout.setVisibility(View.VISIBLE);
                    root.setVisibility(View.GONE);
                    imageView.setBackgroundResource(R.drawable.state_loading);
                    textView.setText("努力加载中");
                }else if (type==2){
                    layout.setVisibility(View.VISIBLE);
                    root.setVisibility(View.GONE);
                    imageView.setBackgroundResource(R.drawable.state_empty);
                    // Unlike the View form, this empty-state text also asks the user to tap to
                    // refresh.
                    textView.setText("暂无数据，点击刷新");
                }
            }
        }
    }

    public static void State(AppCompatActivity view, String title){
        State(view,title,true);
    }

    public static void State(AppCompatActivity view, String title, boolean no){
        if (view != null) {
            ConstraintLayout layout=view.findViewById(R.id.statewu);
            ConstraintLayout root=view.findViewById(R.id.root);
            LinearLayout imageView=view.findViewById(R.id.statetb);
            TextView textView=view.findViewById(R.id.statewz);
            if (layout != null&&root!=null&&imageView != null&&textView != null){
                layout.setVisibility(View.VISIBLE);
                imageView.setBackgroundResource(no?R.drawable.state_not:R.drawable.state_loading);
                // The empty-title fallback here adds a tap-to-retry prompt, and root is hidden
                // after the panel is shown.
                textView.setText(title.isEmpty()?"数据异常，点击重试":title);
                root.setVisibility(View.GONE);
            }
        }
    }

}
