/*
 * Builds a dialog for writing either a comment or a showcase post. It holds free text with an
 * emoji strip and a character counter, a post-delay choice, and up to three chained slots that
 * each attach an image/video, spot-trade or futures-trade panel. bindView wires the views, and
 * refreshUi does nothing until it has run, because it returns while contentEdit is null. Choosing
 * a type in a slot runs selectType, then showSlot, then getSlotContainer, which clears later slots
 * and offers the next selector only the types not yet used. On confirm, the text, the delay and
 * the per-slot selections map are packed into a CommentPostRequest and handed to the listener.
 */
package com.dravadex.pro.ui.main.social.post;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import theme.StyleRes;

import com.dravadex.pro.bean.social.SocialFeedPostModel;
import com.dravadex.pro.manager.ConfigManager;
import com.dravadex.pro.ui.main.social.view.EmojiStoreHorizontalView;
import com.dravadex.pro.ui.setting.creator.view.TypeSelectView;

import res.ResColor;
import res.ResId;
import res.ResLayout;
import res.ResString;

import app.callback.IndexedCallback;
import app.callback.IndexedConsumer;

import app.util.NumberFormatUtils;
import app.util.StringUtils;

import ui2.ToastHelper;

import dialog.BaseDialog;

import compat.ColorUtil;

import compose.CommentPostRequest;
import compose.SlotSelection;
import media.MediaPicker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Dialog used to compose Showcase posts and comments.
 */
public class ShowcasePostDialog extends BaseDialog {
	public final String selectShowcaseText;

	/**
	 * Receives the finished request in submitPost; when it is null, confirming does nothing
	 * further and the dialog stays open.
	 */
	public CommentInputDialog.CommentSubmitListener callback;
	public EditText contentEdit;
	public NestedScrollView scrollView;
	public TextView titleView;
	public TextView subtitleView;
	public TextView emojiToggle;
	public TextView confirmButton;
	public TextView charCountView;
	public EmojiStoreHorizontalView emojiView;
	public TypeSelectView typeSelect1;
	public FrameLayout container1;
	public TypeSelectView typeSelect2;
	public FrameLayout container2;
	public TypeSelectView typeSelect3;
	public FrameLayout container3;
	public TypeSelectView postTimeSelect;
	/**
	 * Fixed at construction; refreshUi uses it to switch the texts, hide the timing and first type
	 * selectors, and pick the length limit.
	 */
	public boolean isCommentMode;
	public MediaPicker postDraft;
	public PostImageView imageView;
	public PostSpotView spotView;
	public PostContractView contractView;
	/**
	 * Point at the SlotSelection of the slot that last showed each panel kind; the panel callbacks
	 * are built once and write through these fields, so picks land in the current slot.
	 */
	private SlotSelection imageSelection;
	private SlotSelection spotSelection;
	private SlotSelection contractSelection;
	/**
	 * When true, getTypeList offers only its first two labels and the second type selector stays
	 * hidden after slot 1 is filled.
	 */
	public boolean noTradeTypes;
	public int postTimeIndex = 0;
	/**
	 * Per-slot choices keyed by slot number 1 to 3; a missing key means the slot is empty, and an
	 * empty map with empty text blocks submit.
	 */
	public HashMap<Integer, SlotSelection> selections = new HashMap<>(3);
	/**
	 * Reset by refreshUi from the feed config; both the counter and the submit check read it.
	 */
	public int maxLength = 500;
	public int postType;

	/**
	 * The isTrading argument is stored as noTradeTypes unchanged; views are not bound here, so the
	 * view fields stay null until bindView runs.
	 */
	public ShowcasePostDialog(Context context, CommentInputDialog.CommentSubmitListener callback, boolean isCommentMode, boolean isTrading, MediaPicker draft) {
		super(context, 2, StyleRes.dialog_style);
		this.selectShowcaseText = "Select Showcase";
		this.callback = callback;
		this.isCommentMode = isCommentMode;
		this.postDraft = draft;
		this.noTradeTypes = isTrading;
	}

	private void onCloseClick(View anchorView) {
		hideKeyboard(context);
		contentEdit.clearFocus();
		dismiss();
	}

	private void onEmojiHideClick(View anchorView) {
		if (emojiView.getVisibility() == View.VISIBLE) {
			emojiView.setVisibility(View.INVISIBLE);
		}
	}

	private void onEmojiToggleClick(View anchorView) {
		if (emojiView.getVisibility() == View.VISIBLE) {
			emojiView.setVisibility(View.INVISIBLE);
		} else {
			emojiView.setVisibility(View.VISIBLE);
		}
	}

	private void onSubmitClick(View anchorView) {
		hideKeyboard(context);
		contentEdit.clearFocus();
		// Over-long text is rejected before submitPost, so 501 characters against a limit of 500
		// shows the error and keeps the dialog open.
		if (contentEdit.getText().length() > maxLength) {
			ToastHelper.showError(StringUtils.formatResource(ResString.content_too_long, maxLength + ""));
			return;
		}
		if (emojiView.getVisibility() == View.VISIBLE) {
			emojiView.setVisibility(View.INVISIBLE);
		}
		submitPost();
	}

	private void submitPost() {
		String postContent = contentEdit.getText().toString();
		// A post may carry only attachments or only text, but not neither.
		if (selections.isEmpty() && TextUtils.isEmpty(postContent)) {
			ToastHelper.showErrorResId(ResString.content_empty);
			return;
		}

		CommentPostRequest request = new CommentPostRequest();
		request.isComment = isCommentMode;
		request.postType = postType;
		request.content = postContent;
		// The dialog's own map object is assigned, not a copy, so slot changes made after this
		// point would also appear in the request.
		request.selections = selections;
		// The delay comes from the timing selector's index, converted only now by getExpireMillis.
		request.delayMillis = getExpireMillis();
		if (callback != null) {
			// The boolean and three empty strings are passed as is; dismiss follows only when a
			// listener exists.
			callback.onCommentSubmit(request, false, "", "", "");
			dismiss();
		}
	}

	/** Updates the character counter. */
	private void updateCharCount(int currentLength) {
		charCountView.setText(currentLength + "/" + maxLength);
		charCountView.setTextColor(ColorUtil.getColor(getContext(),
				currentLength > maxLength ? ResColor.char_count_over : ResColor.char_count_normal));
	}

	/**
	 * Hides the soft keyboard from this dialog's window.
	 */
	public void hideKeyboard(Context context) {
		// Using the decor view's window token hides the keyboard whichever child holds focus; any
		// exception is swallowed so closing or submitting carries on.
		try {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				View view = getWindow().getDecorView();
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		} catch (Exception ignored) {
		}
	}

	public void refreshUi() {
		// Before bindView the views are null, so nothing can be updated yet.
		if (contentEdit == null) {
			return;
		}
		// Clearing the text fires the watcher once it is attached, but the counter is then set
		// directly to zero over the new limit anyway.
		contentEdit.setText("");
		if (isCommentMode) {
			titleView.setText(ResString.comment_title);
			subtitleView.setText(ResString.comment_subtitle);
			postTimeSelect.setVisibility(View.GONE);
			typeSelect1.setVisibility(View.GONE);
			confirmButton.setText(ResString.comment_confirm);
			SocialFeedPostModel feedPostModel = ConfigManager.socialFeedPost;
			// Comments fall back to 200 characters and posts to 500 when no feed config is loaded.
			maxLength = feedPostModel == null ? 200 : feedPostModel.maxCommentLength;
		} else {
			titleView.setText(ResString.post_title);
			postTimeSelect.setVisibility(View.VISIBLE);
			typeSelect1.setVisibility(View.VISIBLE);
			subtitleView.setText(ResString.post_subtitle);
			confirmButton.setText(ResString.post_confirm);
			SocialFeedPostModel feedPostModel = ConfigManager.socialFeedPost;
			maxLength = feedPostModel == null ? 500 : feedPostModel.maxContext;
		}
		charCountView.setText("0/" + maxLength);
	}

	/** Returns the dialog's layout resource. */
	@Override
	public int getLayoutId() {
		return ResLayout.showcase_post_dialog;
	}

	/**
	 * Views are looked up before any listener uses them, and refreshUi is called last so it finds
	 * contentEdit and the other views already set.
	 */
	@Override
	public void bindView(View view) {
		scrollView = findViewById(ResId.scroll_view);
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (emojiView.getVisibility() == View.VISIBLE) {
					emojiView.setVisibility(View.INVISIBLE);
				}
				// Returning false leaves the touch to the scroll view, so scrolling still works
				// while the emoji strip is hidden.
				return false;
			}
		});
		view.findViewById(ResId.iv_close).setOnClickListener(this::onCloseClick);
		view.setOnClickListener(this::onEmojiHideClick);
		contentEdit = findViewById(ResId.et_content);
		postTimeSelect = findViewById(ResId.select_post_time);
		typeSelect1 = findViewById(ResId.select_type_1);
		container1 = findViewById(ResId.fl_container_1);
		typeSelect2 = findViewById(ResId.select_type_2);
		container2 = findViewById(ResId.fl_container_2);
		typeSelect3 = findViewById(ResId.select_type_3);
		container3 = findViewById(ResId.fl_container_3);
		titleView = findViewById(ResId.tv_title);
		subtitleView = findViewById(ResId.tv_subtitle);
		emojiToggle = findViewById(ResId.tv_emoji);
		confirmButton = findViewById(ResId.tv_confirm);
		confirmButton.setSelected(true);
		charCountView = findViewById(ResId.tv_char_count);
		emojiView = findViewById(ResId.emoji_view);
		emojiToggle.setOnClickListener(this::onEmojiToggleClick);
		emojiView.bindInput(contentEdit, new IndexedCallback<String>() {
			@Override
			public void onResult(String value, int index) {
			}
		});
		contentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence seq, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence seq, int start, int before, int count) {
				updateCharCount(seq.length());
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});
		this.postTimeSelect.setTitles(0, 0);
		this.postTimeSelect.setOnTouchCallback(new TypeSelectView.TouchCallback() {
			@Override
			public void onTouch() {
				if (emojiView.getVisibility() == View.VISIBLE) {
					emojiView.setVisibility(View.INVISIBLE);
				}
			}
		});
		typeSelect1.setOnTouchCallback(new TypeSelectView.TouchCallback() {
			@Override
			public void onTouch() {
				if (emojiView.getVisibility() == View.VISIBLE) {
					emojiView.setVisibility(View.INVISIBLE);
				}
			}
		});
		contentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (emojiView.getVisibility() == View.VISIBLE) {
					emojiView.setVisibility(View.INVISIBLE);
				}
			}
		});
		// The chosen index is stored as is, so the option order in getPostTimeOptions must match
		// the mapping in getExpireMillis.
		postTimeSelect.setTypeList(ResString.select_title, getPostTimeOptions(), new IndexedConsumer<String>() {
			@Override
			public void onResult(String value, int index) {
				postTimeIndex = index;
			}
		});
		typeSelect1.setTitles(0, 0);
		typeSelect2.setTitles(0, 0);
		typeSelect3.setTitles(0, 0);
		// The first label is replaced only in this selector's copy; since "Select Showcase" is not
		// in getTypeList, indexOfType maps it to 0, which clears the slots.
		List<String> typeList = new ArrayList<String>(getTypeList());
		typeList.set(0, "Select Showcase");
		typeSelect1.setTypeList(ResString.select_title, typeList, new IndexedConsumer<String>() {
			@Override
			public void onResult(String value, int index) {
				selectType(value, 1, typeSelect1);
				if (index > 0) {
					// A pick other than the first entry shows a panel below, so the view scrolls
					// down by 2000 pixels toward it.
					scrollView.scrollBy(0, 2000);
				}
			}
		});
		// Slots 2 and 3 start with no types; getSlotContainer fills their lists when the slot
		// before them gets a panel.
		typeSelect2.setEmptyTypeList(ResString.select_title, new IndexedConsumer<String>() {
			@Override
			public void onResult(String value, int index) {
				selectType(value, 2, typeSelect2);
				if (index > 0) {
					scrollView.scrollBy(0, 2000);
				}
			}
		});
		typeSelect3.setEmptyTypeList(ResString.select_title, new IndexedConsumer<String>() {
			@Override
			public void onResult(String value, int index) {
				selectType(value, 3, typeSelect3);
				if (index > 0) {
					scrollView.scrollBy(0, 2000);
				}
			}
		});
		confirmButton.setOnClickListener(this::onSubmitClick);
		refreshUi();
	}

	/**
	 * Applies a selected showcase type to a slot and shows its content panel.
	 */
	public final void selectType(String typeName, int fieldId, TypeSelectView selectView) {
		SlotSelection selection = selections.get(fieldId);
		if (selection == null) {
			selection = new SlotSelection();
			selections.put(fieldId, selection);
		}

		selection.typeName = typeName;
		selection.type = indexOfType(typeName);
		showSlot(typeName, fieldId);
		confirmButton.setEnabled(true);
		confirmButton.setSelected(true);
	}

	/**
	 * Clears and hides the given slot and the slots after it.
	 */
	public final void hideSlotsAbove(int slotIndex) {
		if (slotIndex > 0) {
			container3.setVisibility(View.GONE);
			removeSelection(3);
			if (slotIndex != 3) {
				container2.setVisibility(View.GONE);
				typeSelect3.setVisibility(View.GONE);
				removeSelection(2);
				if (slotIndex != 2) {
					removeSelection(1);
					container1.setVisibility(View.GONE);
					typeSelect2.setVisibility(View.GONE);
				}
			}
		}
	}

	/** Releases the image post view, if one was created. */
	public void releaseImage() {
		if (imageView != null) {
			imageView.releasePlayer();
		}
	}

	/**
	 * Renders the content panel selected for one of the three post slots.
	 */
	public final void showSlot(String typeName, int fieldId) {
		int typeIndex = indexOfType(typeName);
		if (typeIndex == 0) {
			hideSlotsAbove(fieldId);
		} else {
			ViewGroup container = getSlotContainer(fieldId);
			SlotSelection selection = selections.get(fieldId);
			// Normally selectType has already stored the entry; a fresh one made here is not put
			// into the map.
			if (selection == null) {
				selection = new SlotSelection();
			}

			if (typeIndex == 1) {
				// Repointing the field makes the single callback below update this slot's entry
				// rather than the one first shown.
				imageSelection = selection;
				if (imageView == null) {
					imageView = new PostImageView(context, postDraft);
					imageView.setPostCallback(new PostImageView.PostCallback() {
						@Override
						public void onStatusChanged(String orderId, boolean isVideo) {
							if (orderId != null && !orderId.isEmpty()) {
								// The status string is "id:width:height:durationMs", so
								// "a1:640:480:3000" gives id a1, 640 x 480 and 3.0 seconds.
								String[] parts = orderId.split(":");
								if (parts.length != 0) {
									imageSelection.id = parts[0];
									imageSelection.isVideo = isVideo;
									if (parts.length > 1) {
										imageSelection.width = NumberFormatUtils.parseIntOrZero(parts[1]);
									}

									if (parts.length > 2) {
										imageSelection.height = NumberFormatUtils.parseIntOrZero(parts[2]);
									}

									if (parts.length > 3) {
										// The last part is in milliseconds and becomes seconds as
										// a float.
										imageSelection.duration = NumberFormatUtils.parseIntOrZero(parts[3]) / 1000.0F;
									}
								}
							}
						}

						@Override
						public void onVideoModeChanged(boolean isVideo) {
							// Confirm is disabled while video mode is on and enabled again when it
							// ends.
							confirmButton.setSelected(!isVideo);
							confirmButton.setEnabled(!isVideo);
						}
					});
				}

				container.addView(imageView);
			} else if (typeIndex == 2) {
				spotSelection = selection;
				if (spotView == null) {
					spotView = new PostSpotView(context);
					spotView.setOrderPickClick(new IndexedCallback<String>() {
						@Override
						public void onResult(String orderId, int index) {
							spotSelection.id = orderId;
						}
					});
				}

				container.addView(spotView);
				spotView.reload();
			} else {
				contractSelection = selection;
				if (contractView == null) {
					contractView = new PostContractView(context);
					contractView.setOrderPickClick(new IndexedCallback<String>() {
						@Override
						public void onResult(String orderId, int index) {
							contractSelection.id = orderId;
						}
					});
				}

				container.addView(contractView);
				contractView.refresh();
			}
		}
	}

	/** Removes a saved choice for one slot number. */
	public final void removeSelection(int slot) {
		if (selections.containsKey(slot)) {
			selections.remove(slot);
		}
	}

	/** Maps a visible post type label to its list index, 0 when it is not listed. */
	public final int indexOfType(String typeName) {
		// indexOf gives -1 for an unlisted label, clamped to 0, so "Select Showcase" or a trade
		// label hidden by noTradeTypes counts as no type.
		return Math.max(0, getTypeList().indexOf(typeName));
	}

	/** Returns available post type labels, optionally hiding trade showcases. */
	public final List<String> getTypeList() {
		// The index order here defines the type numbers showSlot uses: 0 none, 1 image/video, 2
		// spot, 3 futures.
		return noTradeTypes ? Arrays.asList("Add Showcase", "Image / Video") : Arrays.asList("Add Showcase", "Image / Video", "Showcase Spot Trade", "Showcase Futures Trade");
	}

	/** Converts the selected post delay option to milliseconds. */
	public final long getExpireMillis() {
		// Index 0 posts immediately, 1 waits 3,600,000 ms (one hour), 2 waits 14,400,000 ms (four
		// hours), and any other index waits 86,400,000 ms (one day), matching the order of
		// getPostTimeOptions.
		return postTimeIndex == 0 ? 0L : (postTimeIndex == 1 ? 3600000L : (postTimeIndex == 2 ? 14400000L : 86400000L));
	}

	/** Returns the labels shown in the post timing selector. */
	public final List<String> getPostTimeOptions() {
		return Arrays.asList("Post Now", "Post After 1 Hour", "Post After 4 Hours", "Post After 1 Day");
	}

	/**
	 * Shows the container for a slot, hides the later ones and updates the next slot's type list.
	 */
	public final FrameLayout getSlotContainer(int slotIndex) {
		if (slotIndex == 3) {
			container3.setVisibility(View.VISIBLE);
			container3.removeAllViews();
			return container3;
		} else if (slotIndex == 2) {
			typeSelect3.setVisibility(View.VISIBLE);
			container2.setVisibility(View.VISIBLE);
			container2.removeAllViews();
			container3.setVisibility(View.GONE);
			container3.removeAllViews();
			removeSelection(3);
			// Types held by stored slots are dropped, while "Add Showcase" stays as a way to clear
			// the slot; with slots 1 and 2 holding "Image / Video" and "Showcase Spot Trade",
			// selector 3 offers "Add Showcase" and "Showcase Futures Trade".
			List<String> remainingTypes = new ArrayList<String>(getTypeList());

			for (int slot = 1; slot <= 3; ++slot) {
				if (selections.containsKey(slot)) {
					if (!selections.get(slot).typeName.isEmpty()) {
						remainingTypes.remove(selections.get(slot).typeName);
					}
				}
			}

			typeSelect3.setTypeList(remainingTypes);
			return container2;
		} else {
			container1.setVisibility(View.VISIBLE);
			container1.removeAllViews();
			// With noTradeTypes, slot 1 can only hold the image type, leaving just "Add Showcase"
			// for a second slot, so its selector is hidden.
			typeSelect2.setVisibility(noTradeTypes ? View.GONE : View.VISIBLE);
			container2.setVisibility(View.GONE);
			container2.removeAllViews();
			typeSelect3.setVisibility(View.GONE);
			container3.setVisibility(View.GONE);
			container3.removeAllViews();
			// Entries for slots 2 and 3 are dropped first, so the recomputed list excludes only
			// slot 1's type.
			removeSelection(2);
			removeSelection(3);
			List<String> remainingTypes = new ArrayList<String>(getTypeList());

			for (int slot = 1; slot <= 3; ++slot) {
				if (selections.containsKey(slot)) {
					if (!selections.get(slot).typeName.isEmpty()) {
						remainingTypes.remove(selections.get(slot).typeName);
					}
				}
			}

			typeSelect2.setTypeList(remainingTypes);
			return container1;
		}
	}
}
