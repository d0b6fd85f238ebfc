/*
 * Wraps a themed Android Dialog that shows a fixed about layout, with setters for its title and
 * body text and a click hook on its url button. The constructor builds the dialog and wires the
 * button, so any other method can be called right after construction. Clicks on the button go to
 * whatever listener is set at that moment, and are dropped while none is set.
 */
package com.privono.about;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class AboutDialog implements View.OnClickListener
        {

        public interface AboutClickListener
                {
                void onAboutClick(View w);
                }

        protected AboutClickListener listener;
        protected Dialog dialog;
        protected Context context;

        public AboutDialog(Context context, int themeResId)
            {
            initDialog(context, themeResId);
            }

        private void initDialog(Context context, int themeResId)
            {
            this.context = context;
            listener = null;
            dialog = new Dialog(context, themeResId);
            // The content view must be set before the button lookup below and before setTitle or
            // setBodyText, since those methods find their views inside this layout.
            dialog.setContentView(com.about.library.R.layout.about_layout);
            dialog.findViewById(com.about.library.R.id.about_url_button).setOnClickListener(this);
            }

        public void show()
            {
            dialog.show();
            }

        public void setListener(AboutClickListener listener)
            {
            this.listener = listener;
            }

        public void setTitle(String title)
            {
            TextView view = dialog.findViewById(com.about.library.R.id.about_title_view);
            view.setText(title);
            }

        public void setBodyText(String text)
            {
            TextView view = dialog.findViewById(com.about.library.R.id.about_text1);
            view.setText(text);
            }

        @Override
        public void onClick(View view)
            {
            if (null != listener)
                listener.onAboutClick(view);
            }
        }
