/*
 * Plays an animated image through android.graphics.Movie, scaled to fill the width it is measured
 * against. The movie comes from a raw resource named in XML, from setMovieResource, or from
 * setMovie. onMeasure derives a uniform scale from the available width, onLayout centres the
 * result, and onDraw sets the frame time and draws. While the view is not paused, each draw moves
 * the time forward from the uptime clock and schedules the next frame, but only while visible is
 * true. This forms a self-sustaining redraw loop.
 */
package com.ym.ecpark.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.ym.ecpark.xmall.R;

import java.io.IOException;
import java.io.InputStream;

public class GifView extends View {
    private int movieResId;
    private Movie movie;
    /**
     * Uptime at which frame time zero was reached; 0 means playback has not started, and
     * updateMovieTime then starts the clock.
     */
    private long movieStartTime;
    /**
     * Position in milliseconds within one loop of the movie, kept while paused so that playback
     * can resume from it.
     */
    private int movieTime = 0;
    private float offsetX;
    private float offsetY;
    private float scale;
    private int viewWidth;
    private int viewHeight;
    private boolean visible = true;
    private volatile boolean paused = false;

    public GifView(Context context) {
        this(context, null);
    }

    public GifView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Switches this view to a software layer from API 11 on, so the Movie is drawn on a
            // software canvas.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.GifView);
        // Styleable indices 0 and 1 are read by position; -1 means no resource was given, so no
        // movie is decoded.
        movieResId = attributes.getResourceId(0, -1);
        paused = attributes.getBoolean(1, false);
        attributes.recycle();

        if (movieResId != -1) {
            movie = decodeMovie(movieResId);
        }
    }

    public void setMovieResource(int movieResId) {
        this.movieResId = movieResId;
        movie = decodeMovie(this.movieResId);
        // The measured size is derived from the movie's dimensions, so a new movie needs a fresh
        // layout and not just a redraw.
        requestLayout();
    }

    private Movie decodeMovie(int resId) {
        InputStream stream = getResources().openRawResource(resId);
        try {
            // The finally block closes the stream even if decoding throws; a failure to close is
            // ignored.
            return Movie.decodeStream(stream);
        } finally {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
    }

    public void setMovie(Movie movie) {
        this.movie = movie;
        requestLayout();
    }

    public Movie getMovie() {
        return movie;
    }

    public void setMovieTime(int time) {
        movieTime = time;
        invalidate();
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        if (!paused) {
            // Back-dates the start so playback continues from the paused frame: paused at 1200 ms
            // and resumed at uptime 50000 gives a start of 48800, so the next update yields 1200
            // again.
            movieStartTime = SystemClock.uptimeMillis() - movieTime;
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie != null) {
            int movieWidth = movie.width();
            int movieHeight = movie.height();
            int maximumWidth = MeasureSpec.getSize(widthMeasureSpec);

            // This reduces to maximumWidth / movieWidth, and the height spec is ignored: a 200×100
            // movie in a width of 600 gets scale 3 and a measured size of 600×300.
            scale = 1f / ((float) movieWidth / (float) maximumWidth);
            viewWidth = maximumWidth;
            viewHeight = (int) (movieHeight * scale);

            setMeasuredDimension(viewWidth, viewHeight);
        } else {
            setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Centres the scaled frame if the final size differs from the measured one; it is zero
        // when layout keeps the measured size.
        offsetX = (getWidth() - viewWidth) / 2f;
        offsetY = (getHeight() - viewHeight) / 2f;

        visible = getVisibility() == VISIBLE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie != null) {
            if (!paused) {
                updateMovieTime();
                drawMovie(canvas);
                // Drawing and rescheduling form the animation loop; a paused movie draws its
                // frozen frame once and schedules nothing.
                scheduleRedraw();
            } else
                drawMovie(canvas);
        }
    }

    private void scheduleRedraw() {
        if (visible) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                postInvalidateOnAnimation();
            else
                invalidate();
        }
    }

    private void updateMovieTime() {
        long now = SystemClock.uptimeMillis();
        // A start of 0 marks the first animated draw, so the clock starts here unless setPaused
        // has already back-dated it.
        if (movieStartTime == 0L) {
            movieStartTime = now;
        }
        int duration = movie.duration();
        if (duration == 0) {
            // A duration of 0 is replaced by 1000 ms so that the modulo below never divides by
            // zero.
            duration = 1000;
        }

        // Wraps elapsed time into one loop: started at 10000, now 12500, duration 1000 gives frame
        // time 500.
        movieTime = (int) ((now - movieStartTime) % duration);
    }

    private void drawMovie(Canvas canvas) {
        movie.setTime(movieTime);
        canvas.save();
        canvas.scale(scale, scale);
        // The canvas is already scaled, so the offsets are divided back into movie units: an
        // offset of 30 px at scale 3 becomes 10, which draws at 30 px.
        movie.draw(canvas, offsetX / scale, offsetY / scale);
        canvas.restore();
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        // Losing the screen sets visible to false, which stops scheduleRedraw and so ends the
        // redraw loop; turning the screen back on restarts it.
        visible = screenState == SCREEN_STATE_ON;
        scheduleRedraw();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        visible = visibility == VISIBLE;
        scheduleRedraw();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        visible = visibility == VISIBLE;
        scheduleRedraw();
    }
}
