/*
 * Full-screen swipeable image viewer. onCreate takes its pictures from exactly one intent extra: a
 * media list, an image list, or a single URL that it wraps into a one-element image list. A
 * ViewPager2 then gets one ImageViewFragment per entry from the inner adapter. The action-bar
 * items save or share the picture on the current page, but only after external-storage permission
 * is granted; until then the chosen item waits in pendingMenuItemId. isImage, getName,
 * getImagePath and the adapter all use the same lookup order: mediaItems when it has a non-null
 * entry at that position, otherwise imageItems.
 */
package org.jallenia;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import java.io.File;
import java.util.ArrayList;

import org.jallenia.model.Image;
import org.jallenia.model.Media;
import org.jallenia.utils.AkiTypefaceSpan;
import org.jallenia.utils.Constants;
import org.jallenia.utils.MarshMallowPermission;

public class ImageViewActivity extends AppCompatActivity {

    /**
     * Assigned only when there is at least one item to show. Otherwise it stays null, and
     * runMenuItemAction ends up in its catch block.
     */
    private ViewPager2 mPager;
    /**
     * At most one of these two lists is filled from the intent, and mediaItems wins wherever both
     * are checked.
     */
    private ArrayList<Media> mediaItems;
    private ArrayList<Image> imageItems;
    /**
     * Holds the tapped menu item while the permission dialog is open; onRequestPermissionsResult
     * replays it once permission is granted.
     */
    private int pendingMenuItemId;
    /**
     * Copied into every page's arguments so the embed click handler in ImageViewFragment receives
     * it.
     */
    private String newsHash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);
        Toolbar myToolbar = findViewById(R.id.image_toolbar);
        setSupportActionBar(myToolbar);
        final ActionBar actionBar = getSupportActionBar();
        // The setup below catches NullPointerException, for example when there is no action bar,
        // and ExceptionInInitializerError. For the error case the title falls back to the plain
        // string resource without the typeface span.
        try {
            actionBar.setDisplayHomeAsUpEnabled(true);
            SpannableString s = new SpannableString(getResources().getString(R.string.toolbar_title));
            // The span covers the whole title, from index 0 to its length.
            s.setSpan(new AkiTypefaceSpan(this, "13979.ttf"), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            actionBar.setTitle(s);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.black));
            }
            Intent comingIntent = getIntent();
            // The order is media first, then images, then image_url. Only the first extra present
            // is read.
            if (comingIntent.hasExtra("media")) {
                this.mediaItems = comingIntent.getParcelableArrayListExtra("media");
            } else if (comingIntent.hasExtra("images")) {
                this.imageItems = comingIntent.getParcelableArrayListExtra("images");
            } else if (comingIntent.hasExtra("image_url")) {
                // Only the SD URL is set, so getImagePath returns that URL as the analytics label.
                Image image = new Image();
                image.setSd(comingIntent.getStringExtra("image_url"));
                this.imageItems = new ArrayList<>();
                this.imageItems.add(image);
            }
            if (comingIntent.hasExtra("news_hash")) {
                newsHash = comingIntent.getStringExtra("news_hash");
            }
            // && binds tighter than ||, so this means a non-empty media list or a non-empty image
            // list.
            if (this.mediaItems != null && this.mediaItems.size() > 0 || this.imageItems != null && this.imageItems.size() > 0) {
                int startPosition = 0;
                if (comingIntent.getExtras() != null) {
                    // The page to open first, defaulting to 0 when "pos" is absent.
                    startPosition = comingIntent.getExtras().getInt("pos", 0);
                }
                mPager = findViewById(R.id.image_pager);
                AkiPagerAdapter pagerAdapter = new AkiPagerAdapter(this);
                mPager.setAdapter(pagerAdapter);
                mPager.setCurrentItem(startPosition);
            }
        } catch (NullPointerException | ExceptionInInitializerError e) {
            if (e instanceof ExceptionInInitializerError) {
                actionBar.setTitle(R.string.toolbar_title);
            }
            e.printStackTrace();
        }
        // Outside the try, so the screen-name event is sent even when setup failed.
        AkiApp.getInstance().sendAnalyticsScreenName(getString(R.string.image_view));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.image_view_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 2 is handled. An empty result array, which a cancelled request
        // produces, counts as a denial and shows the toast.
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                runMenuItemAction(pendingMenuItemId);
            } else {
                Toast.makeText(this, getString(R.string.external_storage_permission_msg), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        if (item.getItemId() == android.R.id.home) {
            AkiApp.getInstance().finishWithAnimation(this);
            return true;
        }
        // Every item other than Home goes through the permission check, including items this
        // activity does not handle. Returning false leaves the tap unhandled until the permission
        // result replays it.
        MarshMallowPermission marshMallowPermission = new MarshMallowPermission(this);
        if (!marshMallowPermission.checkPermissionForExternalStorage()) {
            pendingMenuItemId = item.getItemId();
            marshMallowPermission.requestPermissionForExternalStorage();
            return false;
        }
        runMenuItemAction(item.getItemId());
        return true;
    }

    private void runMenuItemAction(final int itemId) {
        try {
            int position = mPager.getCurrentItem();
            // Pages that are not pictures, such as embed media, make both save and share do
            // nothing.
            if (!isImage(position)) {
                return;
            }
            final String name = getName(position);
            switch (itemId) {
                case R.id.action_save_image:
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.image_saving_to_sd), Toast.LENGTH_SHORT).show();
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // findViewById(position) finds the current page's PhotoView, because
                        // ImageViewFragment sets that view's ID to its page position. Android 10
                        // and later use the Uri-returning helper, and older versions use the
                        // File-returning one.
                        Constants.getUriFromImageView(this, findViewById(position), false, -1, name);
                    } else {
                        Constants.getFileFromImageView(this, findViewById(position), false, -1, name);
                    }
                    // The analytics label is the SD URL, then the thumbnail URL, and then the
                    // saving_pic string if both are null.
                    String imagePath = getImagePath(position);
                    if (imagePath == null) {
                        imagePath = getString(R.string.saving_pic);
                    }
                    AkiApp.getInstance().sendAnalyticsEvent(getString(R.string.news_en),
                            getString(R.string.save_en), imagePath);
                    break;
                case R.id.action_share:
                    // Share failures are caught here, so the outer handler never sees them.
                    try {
                        Uri uri = null;
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            uri = Constants.getUriFromImageView(this, findViewById(position), true, -1, name);
                        } else {
                            File imageFile = Constants.getFileFromImageView(this, findViewById(position), true, -1, name);
                            // Below Android 10 the file is exposed through FileProvider. Its
                            // authority, the package name plus ".provider", must match a provider
                            // declared with that authority.
                            uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", imageFile);
                        }
                        final Intent intent = new Intent();
                        // A send-multiple intent is used, although the list always holds exactly
                        // one Uri.
                        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                        intent.setType("image/*");
                        final ArrayList<Uri> uris = new ArrayList<>();
                        uris.add(uri);
                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                        startActivity(Intent.createChooser(intent,
                                getResources().getString(R.string.share_photo_title)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        AkiApp.getInstance().finishWithAnimation(this);
    }

    /**
     * When the media list has a non-null entry at this position, only that entry decides, and its
     * type must be "image". For example, an embed at page 2 returns false, and imageItems is never
     * consulted. The imageItems check needs no emptiness test, because position < size already
     * fails for an empty list.
     */
    private boolean isImage(int position) {
        if (this.mediaItems != null && this.mediaItems.size() > 0 && position < this.mediaItems.size() && this.mediaItems.get(position) != null) {
            final Media media = this.mediaItems.get(position);
            return media.getImage() != null && media.getType() != null && media.getType().equals("image");
        }
        return this.imageItems != null && position < this.imageItems.size() && this.imageItems.get(position) != null;
    }

    /**
     * A media entry that is not an image returns null. It does not fall through to imageItems.
     */
    private String getName(int position) {
        if (this.mediaItems != null && this.mediaItems.size() > 0 && position < this.mediaItems.size() && this.mediaItems.get(position) != null) {
            final Media media = this.mediaItems.get(position);
            if (media.getImage() != null && media.getType() != null && media.getType().equals("image")) {
                return media.getImage().getName();
            }
        } else if (this.imageItems != null && position < this.imageItems.size() && this.imageItems.get(position) != null) {
            return this.imageItems.get(position).getName();
        }
        return null;
    }

    /**
     * Prefers the SD URL over the thumbnail, and may still return null when both are null.
     */
    private String getImagePath(int position) {
        if (this.mediaItems != null && this.mediaItems.size() > 0 && position < this.mediaItems.size() && this.mediaItems.get(position) != null) {
            final Media media = this.mediaItems.get(position);
            if (media.getImage() != null && media.getType() != null && media.getType().equals("image")) {
                String path;
                Image image = media.getImage();
                if (image.getSd() != null) {
                    path = media.getImage().getSd();
                } else {
                    path = media.getImage().getThumb();
                }
                return path;
            }
        } else if (this.imageItems != null && position < this.imageItems.size() && this.imageItems.get(position) != null) {
            String path;
            if (this.imageItems.get(position).getSd() != null) {
                path = this.imageItems.get(position).getSd();
            } else {
                path = this.imageItems.get(position).getThumb();
            }
            return path;
        }
        return null;
    }

    /**
     * Builds each page from the outer activity's lists and newsHash, so those must be set before
     * the adapter is attached.
     */
    private class AkiPagerAdapter extends FragmentStateAdapter {
        public AkiPagerAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle) {
            super(fragmentManager, lifecycle);
        }

        public AkiPagerAdapter(@NonNull Fragment fragment) {
            super(fragment);
        }

        public AkiPagerAdapter(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Return a NEW fragment instance in createFragment(int)
            Bundle bundle = new Bundle();
            // Each page's bundle holds either "media" or "image", plus "pos" and an optional
            // "news_hash". ImageViewFragment.setArguments reads these keys back.
            if (mediaItems != null && mediaItems.size() > 0 && position < mediaItems.size() && mediaItems.get(position) != null) {
                bundle.putParcelable("media", mediaItems.get(position));
            } else if (imageItems != null && position < imageItems.size() && imageItems.get(position) != null) {
                bundle.putParcelable("image", imageItems.get(position));
            }
            bundle.putInt("pos", position);
            if (newsHash != null) {
                bundle.putString("news_hash", newsHash);
            }
            Fragment fragment = new ImageViewFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getItemCount() {
            // A non-null mediaItems decides the count even when it is empty, which gives zero
            // pages. This matches the media-first order of the other lookups.
            if (mediaItems != null) return mediaItems.size();
            return imageItems != null ? imageItems.size() : 0;
        }
    }
}
