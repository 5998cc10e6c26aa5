/*
 * Link span that keeps URLSpan's click handling and styling but turns the underline off after the
 * default drawing state is applied.
 */
package com.dortario.airqualityapp.generalhome.login;

import android.text.TextPaint;
import android.text.style.URLSpan;

class URLNoUnderline extends URLSpan {

    public URLNoUnderline(String url) {
        super(url);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
