/*
 * Supplies a pager with sticker pages, each a StickerPage fragment that reads its asset folder
 * from its arguments. When its view is created, a page lists that folder once and shows the files
 * in a four-column grid through StickerAdapter. Each cell is decoded from the assets when it is
 * bound. A tap sends the sticker's full asset path to the parent EditFrag's addSticker, so a page
 * has to be hosted as a child fragment of an EditFrag, or the cast fails.
 */
package com.SoltaNia.BeautyCameraPhotoEditor.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.SoltaNia.BeautyCameraPhotoEditor.R;
import com.SoltaNia.BeautyCameraPhotoEditor.ui.EditFrag;

import java.io.IOException;
import java.io.InputStream;

/**
 * EditFrag's eight sticker pages: page i shows the assets in stickers/cat(i+1). The tabs show
 * icons, so the pages have no title.
 */
public class SampleFragmentPagerAdapter extends FragmentPagerAdapter {
    /**
     * This matches the eight tab icons that OneCameraApp builds; the pager asks getItem only for
     * positions 0 to 7.
     */
    private static final int PAGE_COUNT = 8;

    /**
     * The context argument is not kept.
     */
    public SampleFragmentPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        // The folder goes into the arguments bundle rather than a field, so a page that the
        // framework recreates still knows its folder.
        args.putString(StickerPage.FOLDER, "stickers/cat" + (position + 1));
        StickerPage page = new StickerPage();
        page.setArguments(args);
        return page;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }

    /**
     * A grid of the stickers in one asset folder. A tap adds that sticker in the parent EditFrag.
     */
    public static class StickerPage extends Fragment {
        static final String FOLDER = "folder";
        private String folder;
        private String[] files;

        /**
         * The framework needs a public no-argument constructor to recreate the fragment.
         */
        public StickerPage() {
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // The folder and its file list are reloaded each time the view is created, so assets
            // added to the folder appear on the next creation.
            folder = getArguments().getString(FOLDER);
            try {
                files = getActivity().getAssets().list(folder);
            } catch (IOException e) {
                // A folder that cannot be listed gives an empty array, so getItemCount returns 0
                // and the grid stays empty instead of failing on null.
                files = new String[0];
            }
            View view = inflater.inflate(R.layout.page_stickers, container, false);
            RecyclerView rvStickers = (RecyclerView) view.findViewById(R.id.rvStickers);
            // Four stickers per row.
            rvStickers.setLayoutManager(new GridLayoutManager(getActivity(), 4));
            rvStickers.setAdapter(new StickerAdapter());
            return view;
        }

        private class StickerAdapter extends RecyclerView.Adapter<StickerHolder> {
            @Override
            public StickerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new StickerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticker, parent, false));
            }

            @Override
            public void onBindViewHolder(final StickerHolder holder, int position) {
                // list() returns bare file names, so the folder is put in front to get the full
                // asset path; the final copy is what the click listener captures.
                final String assetPath = folder + "/" + files[position];
                try {
                    InputStream inputStream = getActivity().getAssets().open(assetPath);
                    holder.ivSticker.setImageBitmap(BitmapFactory.decodeStream(inputStream));
                    inputStream.close();
                } catch (IOException e) {
                    // Clearing the image keeps a recycled holder from showing the previous sticker
                    // when this file cannot be opened.
                    holder.ivSticker.setImageBitmap(null);
                }
                // A new listener is set on every bind, so the holder always adds the sticker it
                // currently shows.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((EditFrag) getParentFragment()).addSticker(assetPath);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return files.length;
            }
        }
    }

    static class StickerHolder extends RecyclerView.ViewHolder {
        final ImageView ivSticker;

        StickerHolder(View itemView) {
            super(itemView);
            ivSticker = (ImageView) itemView.findViewById(R.id.ivSticker);
        }
    }
}
