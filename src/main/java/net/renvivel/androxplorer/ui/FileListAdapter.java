/*
 * Abstract list adapter that turns FileEntry items into row views in one of four layouts, chosen
 * by viewMode. A subclass calls createItemView with an entry and any preloaded Bitmap or Drawable.
 * That method reuses or inflates a row, and bindIcon then sets the icon and runs the selection,
 * title, details and bottom-line steps in that order. Each row's FileViewHolder records the mode
 * it was built for, so a row recycled after setViewMode is inflated again instead of being bound
 * into the wrong layout. The date patterns and the bytes label are read once, in the constructor.
 */
package net.renvivel.androxplorer.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.R;
import net.renvivel.androxplorer.fileops.ArchiveFile;
import net.renvivel.androxplorer.icons.FileIconType;
import net.renvivel.androxplorer.icons.ThemedIconResolver;
import net.renvivel.androxplorerbase.d.FileEntry;
import net.renvivel.androxplorerbase.util.FileUtils;

public abstract class FileListAdapter extends BaseAdapter {
	protected Activity activity;
	protected LayoutInflater inflater = null;
	/**
	 * Raw list created empty in the constructor; no method in this class reads it.
	 */
	public List items;
	/**
	 * Picks the row layout and decides which holder views exist; it stays 0 until setViewMode is
	 * called.
	 */
	protected int viewMode;
	protected String dateFormat;
	protected String timeFormat;
	protected AndroXplorerApp app;
	String bytesLabel;
	/**
	 * Only modes 0 and 1 honour this flag; the tile modes always hide the line.
	 */
	protected boolean bottomLineVisible = true;

	protected FileListAdapter(Activity activity) {
		this.activity = activity;
		app = (AndroXplorerApp) activity.getApplicationContext();
		items = new ArrayList();
		inflater = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		bytesLabel = app.getString(R.string.bytes);
		// Both patterns are passed only to FileUtils.formatDateWithPatterns, for the date column
		// in mode 1.
		dateFormat = app.getDateFormatMonth();
		timeFormat = app.getDateFormatYear();
	}

	private View inflateLayout() {
		View vi;
		switch (viewMode) {
		case 0:
			vi = inflater.inflate(R.layout.file_grid_list, null);
			break;
		// default sits before case 1 and falls into it, so an unknown mode gets the details
		// layout.
		default:
		case 1:
			vi = inflater.inflate(R.layout.file_grid_details, null);
			break;
		case 2:
			vi = inflater.inflate(R.layout.file_grid_tiles, null);
			break;
		case 3:
			vi = inflater.inflate(R.layout.file_grid_tiles_large, null);
			break;

		}
		return vi;
	}

	/**
	 * Formats file path depending on it is a local file or an archive file.
	 */
	private String formatPath(String path, FileEntry entryFile) {
		// Drops one trailing slash, so "/a/b/" becomes "/a/b"; bindTitle calls this only with a
		// non-empty path, so charAt stays in range.
		if (path.charAt(path.length() - 1) == '/') {
			path = path.substring(0, path.length() - 1);
		}
		/*
		 * Archive entries are marked with a leading asterisk
		 */
		if (entryFile instanceof ArchiveFile) {
			path = "*" + path;
		}
		return path;
	}

	/**
	 * Creates info description for given file entry
	 */
	private String describeEntry(FileEntry entryFile) {
		// The two parts are joined as "x | y" only when both are non-empty; otherwise the
		// description is returned alone, even when it is empty.
		String info = entryFile.getDescription();
		String infoUpdates = entryFile.getDetails();
		if (info != null && info.length() > 0 && infoUpdates != null
				&& infoUpdates.length() > 0) {
			info = info + " | ";
			info = info + infoUpdates;
		}
		return info;
	}

	/**
	 * Looks up the row's child views once. Size and date exist only in mode 1 and details only in
	 * modes 2 and up, so the other fields stay null and each bind step checks viewMode before
	 * using them.
	 */
	private FileViewHolder createHolder(View vi) {
		FileViewHolder holder = new FileViewHolder(this);
		holder.background = (View) vi.findViewById(R.id.dirl_base);
		holder.bottomLine = (View) vi.findViewById(R.id.bottom_line);
		// Recorded so createItemView can tell whether a recycled row matches the current mode.
		holder.viewMode = viewMode;
		holder.icon = (ImageView) vi.findViewById(R.id.dirl_title_iv_img);
		if (holder.icon != null) {
			holder.icon.setVisibility(View.VISIBLE);
		}
		holder.title = (TextView) vi.findViewById(R.id.dirl_title_tv_text);
		if (viewMode == 1) {
			holder.size = (TextView) vi.findViewById(R.id.dirl_list_tv_size);
			holder.date = (TextView) vi.findViewById(R.id.dirl_list_tv_date);
		} else if (viewMode >= 2) {
			holder.details = (TextView) vi.findViewById(R.id.dirl_merge_text);
		}
		return holder;
	}

	private void updateBottomLine(FileViewHolder holder) {
		if (viewMode == 0 || viewMode == 1) {
			if (bottomLineVisible) {
				holder.bottomLine.setVisibility(View.VISIBLE);
			} else {
				holder.bottomLine.setVisibility(View.GONE);
			}
		} else {
			holder.bottomLine.setVisibility(View.GONE);
		}
	}

	private void updateSelection(FileViewHolder holder, FileEntry entryFile) {
		// The background is set or cleared on every bind, because a recycled row keeps whatever
		// the previous entry left on it.
		if (entryFile.isSelected()) {
			int selection = ThemedIconResolver.colorByName(
					FileIconType.AXTI_SELECTION_BACKGROUND, app
							.getPanelStateProvider().getIconColor());
			holder.background.setBackgroundDrawable(activity.getResources().getDrawable(
					selection));
		} else {
			holder.background.setBackgroundDrawable(null);
		}
	}

	private void bindIcon(FileViewHolder holder, FileEntry entryFile, Bitmap bmpI,
			Drawable bmpD) {
		// File type 2 uses the preloaded Drawable and type 1 the preloaded Bitmap. When that image
		// is null, or for any other type, the entry's own icon resource is used.
		switch (entryFile.getFileType()) {
		case 2:
			if (bmpD != null) {
				holder.icon.setImageDrawable(bmpD);
			} else {

				holder.icon.setImageResource(entryFile.getIconResource());
			}

			break;
		case 1:
			if (bmpI != null) {
				holder.icon.setImageBitmap(bmpI);
			} else {
				holder.icon.setImageResource(entryFile.getIconResource());
			}

			break;
		default:
			holder.icon.setImageResource(entryFile.getIconResource());
			break;
		}
		// The remaining bind steps run from here. bindTitle must run before bindDetails, because
		// it clears the details text that mode 3 then fills again.
		updateSelection(holder, entryFile);
		bindTitle(holder, entryFile);
		bindDetails(holder, entryFile);
		updateBottomLine(holder);
	}

	private void bindDetails(FileViewHolder holder, FileEntry entryFile) {
		// Mode 3 writes one details line and mode 1 writes the size and date columns; other modes
		// keep the text that bindTitle set.
		if (viewMode == 3) {
			/* Detail Label */
			if (entryFile != null) {
				String infoLine = describeEntry(entryFile);
				// If empty
				if (infoLine.length() == 0) {
					// Falls back to size and child count. For example, 5 children with size 0 give
					// " (5)", with a leading space.
					String sSize = "";
					if (entryFile.getSize() == 0) {
						sSize = "";
					} else {
						sSize = FileUtils.formatSize(entryFile.getSize(), bytesLabel);
					}
					if (entryFile.getChildCount() > 0) {
						sSize = sSize + " (" + entryFile.getChildCount() + ")";
					}
					infoLine = sSize;
				}
				holder.details.setText(infoLine);
			}
		} else if (viewMode == 1) {
			/* Date Label */
			if (entryFile != null) {
				String infoLine = describeEntry(entryFile);
				// If empty
				if (infoLine.length() == 0) {
					// The date shows only when there is no description and the timestamp is
					// positive; when there is a description, the date column is cleared.
					if (entryFile.getLastModified() > 0) {
						holder.date.setText(FileUtils.formatDateWithPatterns(
								entryFile.getLastModified(), dateFormat, timeFormat));
					} else {
						holder.date.setText("");
					}
					String sSize = "";
					if (entryFile.getSize() == 0) {
						sSize = "";
					} else {
						sSize = FileUtils.formatSize(entryFile.getSize(), bytesLabel);
					}
					if (entryFile.getChildCount() > 0) {
						sSize = sSize + " (" + entryFile.getChildCount() + ")";
					}

					// The flags build a suffix such as " |drw|h" for a hidden, readable, writable
					// directory; with no flag set, nothing is appended.
					String flag_d = "";
					if (entryFile.isDirectory()) {
						flag_d = "d";
					}
					String flag_r = "";
					if (entryFile.isReadable()) {
						flag_r = "r";
					}
					String flag_w = "";
					if (entryFile.isWritable()) {
						flag_w = "w";
					}
					String flag_h = "";
					if (entryFile.isHidden()) {
						flag_h = "|h";
					}
					if (flag_d.length() > 0 || flag_r.length() > 0
							|| flag_w.length() > 0 || flag_h.length() > 0) {
						sSize = sSize + " |" + flag_d + flag_r + flag_w
								+ flag_h;
					}
					infoLine = sSize;
				} else {
					holder.date.setText("");
				}
				holder.size.setText(infoLine);
			}
		}
	}

	private void bindTitle(FileViewHolder holder, FileEntry entryFile) {
		// Title priority: the display name first, then the path through formatPath, then "NA" when
		// both are empty.
		String title = entryFile.getPath();
		String displayName = entryFile.getDisplayName();
		if (displayName.length() > 0) {
			title = displayName;
		} else {
			if (title.length() > 0) {
				title = formatPath(title, entryFile);
			} else {
				title = "NA";
			}
		}
		holder.title.setText(title);
		// Clearing the details here leaves mode 2 tiles with no detail line; mode 3 fills it again
		// in bindDetails.
		if (viewMode >= 2) {
			holder.details.setText("");
		}
	}

	protected View createItemView(View convertView, ViewGroup parent,
			FileEntry entryFile, Bitmap bmpI, Drawable bmpD) {
		// Returns null for a null entry, so the caller must handle a null view. A failure while
		// binding is rethrown with its original cause.
		if (entryFile == null) {
			return null;
		}
		try {
			View vi = convertView;
			FileViewHolder holder;
			// A recycled view inflated for another mode lacks the views this mode needs, so it is
			// rebuilt. Any recycled view must carry a FileViewHolder tag.
			if (vi == null || ((FileViewHolder) vi.getTag()).viewMode != viewMode) {
				vi = inflateLayout();
				holder = createHolder(vi);
				vi.setTag(holder);
			} else {
				holder = (FileViewHolder) vi.getTag();
				holder.icon.setImageBitmap(null);
				holder.icon.setImageDrawable(null);
			}
			bindIcon(holder, entryFile, bmpI, bmpD);
			return vi;
		} catch (Exception e) {
			System.err.print("\ngetView() exception: " + e);
			throw new RuntimeException("getView() failed for " + entryFile.getPath(), e);
		}
	}

	public void setViewMode(int mode) {
		// Only stores the mode and does not refresh the list; existing rows are inflated again as
		// createItemView reaches them.
		this.viewMode = mode;
	}

	public void setBottomLineVisible(boolean visible) {
		bottomLineVisible = visible;
	}
}
