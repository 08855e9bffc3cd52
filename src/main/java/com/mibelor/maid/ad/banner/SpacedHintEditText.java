/*
 * An input field that accepts only ASCII letters and digits and draws each typed character by hand
 * in its own sixth of the width, with a separator line before it. init derives its sizes from the
 * paint and the first hint character. onMeasure gives wrap_content a default of 5/6 of the screen
 * width and twice the text height. onDraw uses the stock hint rendering when the text is empty and
 * per-character drawing otherwise. A TextWatcher removes any other characters as they are typed
 * and shows a toast.
 */
package com.mibelor.maid.ad.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.mibelor.maid.download.HintToast;
import com.nxkj.bb18.R;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class SpacedHintEditText extends EditText {
    private Context context;
    private Paint textPaint;//文字的画笔
    private Paint linePaint;//背景线的画笔
    private int screenWidth;//屏幕宽度
    private int textHeight;//文字高度
    private float originalTextSize;//默认的文字大小
    //基准线的误差值
    private int baselineOffset;
    //一个文字占用的宽度
    private int charSlotWidth;
    //线条的宽度
    private int strokeWidth;

    public SpacedHintEditText(Context context) {
        this(context, null);
    }

    public SpacedHintEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpacedHintEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        // textPaint is the EditText's own paint, so the size and color that onDraw sets on it also
        // apply to the superclass's hint drawing.
        textPaint = getPaint();
        linePaint=new Paint(textPaint);
        linePaint.setColor(context.getResources().getColor(R.color.share_edit_hint_bg));
        // The cursor is hidden because the characters are drawn by hand, so the stock cursor
        // position would not match them.
        setCursorVisible(false);
        Rect bounds = new Rect();
        //获取提示文字首个字符的边界
        textPaint.getTextBounds(getHint().toString(), 0, 1, bounds);
        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        //获取文字的高度
        textHeight=fontMetrics.bottom-fontMetrics.top;
        //默认的文字大小
        originalTextSize=textPaint.getTextSize();
        //基准线的误差值
        baselineOffset= (int) (textHeight*1.5f);
        //一个文字占用的宽度
        charSlotWidth= (int) (bounds.width()*1.5);
        screenWidth=context.getResources().getDisplayMetrics().widthPixels;
        // A fixed 3px, whatever the screen density.
        strokeWidth= 3;
        addTextChangedListener(new AlphanumericWatcher(this));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        /**
         * 当widthMode和heightMode都为AT_MOST，即wrap_content时，指定默认值：宽为屏幕宽度的6分之5，高为文字高度的2倍
         */
        if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension( 5 * screenWidth / 6, textHeight * 2);
        } else if (widthMode == MeasureSpec.AT_MOST) {//宽度为wrap_content时的测量值
            setMeasuredDimension(5 * screenWidth / 6, heightSize);
        } else if (heightMode == MeasureSpec.AT_MOST) {//高度为wrap_content时的测量值
            setMeasuredDimension(widthSize, textHeight * 2 );
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Editable editable = getText();
        // For empty text, this restores the original size and the hint color, then lets EditText
        // draw the hint.
        if(editable.length() == 0){
            textPaint.setTextSize(originalTextSize);
            textPaint.setColor(context.getResources().getColor(R.color.share_edit_hint_bg));
            super.onDraw(canvas);
            return;
        }
        String content = editable.toString();
        int length = editable.length();
        //x-y轴是字符串的基准线
        if(!TextUtils.isEmpty(content)) {
            // Typed characters are drawn 1.5 times larger in the title color, and the paint keeps
            // these settings until the text is empty again.
            textPaint.setTextSize(originalTextSize * 1.5f);
            textPaint.setColor(context.getResources().getColor(R.color.app_title_black));
            for (int i = 0; i < length; i ++) {
                // Slot centers fall at width / 12 times 1, 3, 5 and so on, using integer division.
                // For example, a width of 900 gives 75, 225 and 375. Each glyph is shifted left by
                // half of charSlotWidth.
                float x = getMeasuredWidth() / 12 * (i * 2 + 1);
                canvas.drawText(String.valueOf(content.charAt(i)), x - charSlotWidth / 2, getMeasuredHeight() - baselineOffset / 2, textPaint);
                // Each line starts at the top at width * i / 6 and ends at the bottom 3px further
                // right, so the first line sits at the left edge.
                canvas.drawLine(getMeasuredWidth()*i/6,0,getMeasuredWidth()*i/6+strokeWidth,getMeasuredHeight(),linePaint);
            }
        }
    }

    private class AlphanumericWatcher implements TextWatcher {
        private EditText editText;

        private AlphanumericWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the whole current text rather than the changed range of s. When filtering
            // changes it, setText runs this watcher once more with already-clean text, which
            // matches and stops the loop.
            final String editable =  editText.getText().toString();
            final String str = filterAlphanumeric(editable);
            if (!editable.equals(str)) {
                editText.setText(str);
                // setting the cursor at the end of the text
                editText.setSelection(str.length());
                HintToast.show(context, R.string.shared_toast_edit_fail, HintToast.DEFAULT_DURATION);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    private String filterAlphanumeric(String str) throws PatternSyntaxException {
        final String pattern = "[^a-zA-Z0-9]";
        // Drops every character outside a-z, A-Z and 0-9, so "ab-1 2" becomes "ab12".
        return Pattern.compile(pattern).matcher(str).replaceAll("").trim();
    }

    /**
     * 同时设置可点击与可获取焦点的状态
     */
    public void setTouchMode(boolean clickable){
        setClickable(clickable);
        setFocusable(clickable);
        setFocusableInTouchMode(clickable);
    }

}
