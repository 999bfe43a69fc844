/*
 * Shows a bottom-sheet list of countries in which the user picks one country or several. Each
 * factory puts the items, the preselection, the mode and a sort flag into the fragment arguments,
 * but keeps the callback in a plain field. onCreate picks a selection strategy from the mode, and
 * onViewCreated builds a CountryAdapter and hands it to that strategy, which watches the adapter's
 * selectedItems flow. Single mode reports the first selected country and dismisses itself; multi
 * mode shows a confirm button whose text tracks the count and reports the whole set on click. Once
 * shown, the sheet is stretched to screen height, expanded and themed through PresentationHelper.
 */
package com.ixrevan.sns.internal.features.presentation.country.picker

import android.app.Dialog
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.shape.MaterialShapeDrawable
import com.ixrevan.sns.R
import com.ixrevan.sns.core.data.listener.SNSIconHandler
import com.ixrevan.sns.core.presentation.base.BaseSnsActivity
import com.ixrevan.sns.core.presentation.base.adapter.decorator.SeparatorItemDecoration
import com.ixrevan.sns.core.presentation.helper.PresentationHelper
import com.ixrevan.sns.core.theme.SNSColorElement
import com.ixrevan.sns.core.theme.SNSMetricElement
import com.ixrevan.sns.core.theme.SNSTypographyElement
import com.ixrevan.sns.core.widget.SNSTextInputLayout
import com.ixrevan.sns.core.widget.SNSToolbarView
import com.ixrevan.sns.databinding.CountryPickerDialogBinding
import com.ixrevan.sns.internal.core.analytics.Screen
import com.ixrevan.sns.internal.core.analytics.eventBuilder
import com.ixrevan.sns.internal.core.common.IconResolver
import com.ixrevan.sns.internal.core.common.analyticsFlowType
import com.ixrevan.sns.internal.core.common.collectIn
import com.ixrevan.sns.internal.core.common.observe
import com.ixrevan.sns.internal.features.data.repository.dynamic.DynamicDataRepository
import com.ixrevan.sns.internal.features.presentation.country.Country
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch
import kotlinx.parcelize.Parcelize

internal class CountryPickerDialog : BottomSheetDialogFragment() {

    /**
     * Only the factories assign these, and each factory assigns only one, so for a given instance
     * at most one is non-null.
     */
    private var multiSelectionCallback: CountryPickerCallback.Multi? = null
    private var singleSelectionCallback: CountryPickerCallback.Single? = null

    /**
     * Assigned in onCreate from selectionMode, so it must be set before onViewCreated or onDismiss
     * touches it.
     */
    private lateinit var selectionStrategy: SelectionStrategy

    /**
     * Re-read from the arguments on every access. filterIsInstance drops any entry that is not a
     * Country, and a missing key yields an empty list.
     */
    private val items: List<Country>
        get() = requireArguments().getParcelableArray(EXTRA_ITEMS)?.filterIsInstance<Country>().orEmpty()

    private val preselectedItems: List<Country>
        get() = requireArguments().getParcelableArray(EXTRA_PRESELECTED_ITEMS)?.filterIsInstance<Country>().orEmpty()

    /**
     * Throws if the argument is missing; both factories always put it.
     */
    private val selectionMode: SelectionMode
        get() = requireArguments().getParcelable(EXTRA_SELECTION_MODE)!!

    /**
     * Defaults to true when the key is absent; both factories also pass true explicitly.
     */
    private val isSortEnabled: Boolean
        get() = requireArguments().getBoolean(EXTRA_SORT, true)

    /**
     * Set in onCreateView and dereferenced with !! afterwards, so view code must run only while
     * the view exists.
     */
    private var binding: CountryPickerDialogBinding? = null

    /**
     * Full display height in pixels, which expandBottomSheet uses as the sheet height.
     */
    private val screenHeight: Int
        get() {
            val outMetrics = DisplayMetrics()
            val display = requireActivity().windowManager.defaultDisplay
            display.getMetrics(outMetrics)
            return outMetrics.heightPixels
        }

    private fun trackScreen() {
        // Falls back to a fixed label so the event still carries a flow type.
        val flowType = analyticsFlowType() ?: "TYPE_UNKNOWN"

        eventBuilder()
            .screen(Screen.CountriesScreen, flowType)
            .screenOpened()
            .withDefaults()
            .build()
            .send()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Each mode gets only its own callback; the other callback field stays null for this
        // instance.
        selectionStrategy = when (selectionMode) {
            SelectionMode.SINGLE -> SingleSelectionStrategy(singleSelectionCallback)
            SelectionMode.MULTI -> MultiSelectionStrategy(multiSelectionCallback)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The listener runs when the dialog is shown, which is when the sheet container is looked
        // up, resized and styled.
        dialog.setOnShowListener { onDialogShow(it) }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = CountryPickerDialogBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        with(binding!!) {
            setupToolbar(toolbar)
            toolbar.setOnCloseButtonClickListener {
                dismiss()
            }

            val searchTextInputLayout = this.searchLayout
            setupSearchStyling(searchTextInputLayout)

            // For example, items {A, B, C} with preselection {B, D} leaves only {B} selected.
            val allItems = items.toSet()

            // Only preselected items that are among the available ones stay selected
            val adapter = CountryAdapter(
                items = items,
                selectedItems = preselectedItems.intersect(allItems),
                sortItems = isSortEnabled,
                showCheckbox = selectionStrategy.config.showCheckboxes,
            )
            // The strategy must receive the adapter before its selection flows produce anything
            // from it.
            selectionStrategy.setAdapter(adapter)

            this.searchLayout.editText?.addTextChangedListener(SearchTextWatcher(adapter, searchTextInputLayout))

            recyclerView.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
            setupListDecoration(recyclerView)
            recyclerView.adapter = adapter

            confirmButton.setOnClickListener {
                selectionStrategy.confirm()
            }

            // A null text hides the button. Single mode only emits null, and multi mode emits null
            // when strings cannot be loaded, so in both cases the button stays gone.
            selectionStrategy.getConfirmButtonText().observe(this@CountryPickerDialog) {
                confirmButton.visibility = if (it != null) View.VISIBLE else View.GONE
                confirmButton.text = it
            }
        }

        trackScreen()
    }

    /**
     * No checkboxes; the first non-empty selection becomes the result without any confirm step.
     */
    private inner class SingleSelectionStrategy(private val callback: CountryPickerCallback.Single?) : SelectionStrategy {
        override val config: SelectionStrategy.Config = SelectionStrategy.Config(false)

        private val selectionState = MutableStateFlow<CountryAdapter?>(null)

        /**
         * flatMapLatest follows whichever adapter was emitted last. stateIn starts eagerly in
         * lifecycleScope with an empty set, so value is always readable.
         */
        private val selectedItems = selectionState
            .filterNotNull()
            .flatMapLatest { it.selectedItems }
            .stateIn(
                scope = lifecycleScope,
                started = SharingStarted.Eagerly,
                initialValue = emptySet(),
            )

        /**
         * The non-empty filter skips the initial empty set, and take(1) makes sure the callback
         * and dismiss run once even if more selections arrive.
         */
        override fun setAdapter(adapter: CountryAdapter) {
            lifecycleScope.launch {
                selectionState.emit(adapter)

                // The first selected item is the result
                selectedItems
                    .filter { it.isNotEmpty() }
                    .map { it.firstOrNull() }
                    .filterNotNull()
                    .take(1)
                    .collectIn(lifecycleScope) {
                        callback?.onItemSelected(it)
                        dismiss()
                    }
            }
        }

        /**
         * Single mode never shows the confirm button.
         */
        override fun getConfirmButtonText(): Flow<CharSequence?> = flowOf(null)

        /**
         * Nothing to confirm, because setAdapter already delivers the result on the first
         * selection.
         */
        override fun confirm() {
            /* no-op */
        }
    }

    /**
     * Shows checkboxes, and only reports the selection when the confirm button is pressed.
     */
    private inner class MultiSelectionStrategy(private val callback: CountryPickerCallback.Multi?) : SelectionStrategy {
        override val config: SelectionStrategy.Config = SelectionStrategy.Config(true)

        private val selectionState = MutableStateFlow<CountryAdapter?>(null)

        private val selectedItems = selectionState
            .filterNotNull()
            .flatMapLatest { it.selectedItems }
            .stateIn(
                scope = lifecycleScope,
                started = SharingStarted.Eagerly,
                initialValue = emptySet(),
            )

        override fun setAdapter(adapter: CountryAdapter) {
            lifecycleScope.launch {
                selectionState.emit(adapter)
            }
        }

        /**
         * The strings are reloaded for each count change. For example, 0 selected gives the
         * selectNothing text, and 3 selected turns "{count}" into "3" in the selectMultiple text.
         */
        override fun getConfirmButtonText(): Flow<CharSequence?> {
            return selectedItems.map { it.size }.map { selectedItemsCount ->
                val strings = getStrings()

                when {
                    selectedItemsCount <= 0 -> strings?.get("sns_countries_action_selectNothing")
                    else -> strings?.get("sns_countries_action_selectMultiple")?.replace(
                        "{count}",
                        selectedItemsCount.toString(),
                    )
                }
            }
        }

        /**
         * Sends a snapshot of the current state value, in the set's iteration order, then closes
         * the sheet.
         */
        override fun confirm() {
            callback?.onItemsSelected(selectedItems.value.toList())
            dismiss()
        }
    }

    /**
     * Runs after any dismissal, whether by confirm, by the close button or by a completed single
     * selection; only the callback set by the factory is non-null.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        multiSelectionCallback?.onDismiss()
        singleSelectionCallback?.onDismiss()
    }

    private fun onDialogShow(dialog: DialogInterface) {
        // The cast relies on BottomSheetDialogFragment producing a BottomSheetDialog.
        val parentBottomSheet = dialog as BottomSheetDialog

        parentBottomSheet.expandBottomSheet()
        parentBottomSheet.applyBottomSheetStyle()
    }

    /**
     * The sheet is given the full screen height and then forced to the expanded state, so it opens
     * at full size and does not stop at a partial height.
     */
    private fun BottomSheetDialog.expandBottomSheet() {
        val bottomSheet = findViewById<FrameLayout>(R.id.design_bottom_sheet)!!
        val behavior = BottomSheetBehavior.from(bottomSheet)
        val layoutParams = bottomSheet.layoutParams

        layoutParams?.height = screenHeight
        bottomSheet.layoutParams = layoutParams

        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Does nothing unless the theme supplies a background color. If the sheet background is a
     * MaterialShapeDrawable, it gets the theme's corner radius and the fill color, and the binding
     * root background is cleared so the fill shows; the return then skips the transparent
     * fallback. Otherwise the sheet background is made transparent.
     */
    private fun BottomSheetDialog.applyBottomSheetStyle() {
        val bottomSheet = findViewById<FrameLayout>(R.id.design_bottom_sheet)!!

        val backgroundColor = resolveBottomSheetBackground(bottomSheet)

        backgroundColor?.let { color ->
            (bottomSheet.background as? MaterialShapeDrawable)?.apply {
                // Apply corner size if available
                PresentationHelper.theme()?.let { theme ->
                    PresentationHelper.metric(theme, SNSMetricElement.BOTTOM_SHEET_CORNER_RADIUS)?.let { cornerSize ->
                        setCornerSize(cornerSize)
                    }
                }

                fillColor = ColorStateList.valueOf(color)
                binding!!.root.background = null
                return
            }

            bottomSheet.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    private fun resolveBottomSheetBackground(sheet: View): Int? {
        // With no theme there is no color, and applyBottomSheetStyle leaves the sheet as it is.
        val theme = PresentationHelper.theme() ?: return null
        return PresentationHelper.color(theme, SNSColorElement.BOTTOM_SHEET_BACKGROUND, PresentationHelper.colorFallback(sheet))
    }

    private fun setupToolbar(toolBar: SNSToolbarView) {
        val context = requireContext()
        // A null result from the icon handler falls back to the bundled close drawable.
        val closeDrawable = IconResolver.iconHandler.onResolveIcon(
            context,
            SNSIconHandler.SNSCommonIcons.CLOSE.imageName,
        ) ?: ResourcesCompat.getDrawable(context.resources, R.drawable.sns_ic_close, context.theme)
        toolBar.setCloseButtonDrawable(closeDrawable)
    }

    private fun setupSearchStyling(layout: SNSTextInputLayout) {
        val context = requireContext()
        val searchDrawable = IconResolver.iconHandler.onResolveIcon(
            context,
            SNSIconHandler.SNSCommonIcons.SEARCH.imageName,
        ) ?: ResourcesCompat.getDrawable(context.resources, R.drawable.sns_ic_search, context.theme)

        layout.startIconDrawable = searchDrawable

        // The hint color is applied only when both a theme and a placeholder color resolve.
        PresentationHelper.theme()?.let { theme ->
            PresentationHelper.color(theme, SNSColorElement.FIELD_PLACEHOLDER, PresentationHelper.colorFallback(layout))
        }?.let { hintTextColor ->
            layout.editText?.setHintTextColor(hintTextColor)
        }
        layout.editText?.let {
            PresentationHelper.applyTextStyle(
                it,
                SNSTypographyElement.SUBTITLE2,
                SNSColorElement.FIELD_CONTENT,
            )
        }

        // The placeholder is set asynchronously because getStrings suspends; it stays null when
        // the strings are unavailable.
        lifecycleScope.launch {
            val strings = getStrings()

            layout.editText?.hint = strings?.get("sns_countries_search_placeholder")
        }
    }

    /**
     * Each value prefers the theme and otherwise falls back to a resource default; both margins
     * default to sns_margin_medium.
     */
    private fun setupListDecoration(recyclerView: RecyclerView) {
        val separatorColor = PresentationHelper.theme()?.let { theme ->
            PresentationHelper.color(theme, SNSColorElement.LIST_SEPARATOR, PresentationHelper.colorFallback(recyclerView))
        } ?: ContextCompat.getColor(recyclerView.context, R.color.sns_listSeparator)

        val separatorHeight = PresentationHelper.theme()?.let { theme ->
            PresentationHelper.metric(theme, SNSMetricElement.LIST_SEPARATOR_HEIGHT)
        } ?: recyclerView.resources.getDimensionPixelSize(R.dimen.sns_list_separator_height_default).toFloat()

        val marginLeft = PresentationHelper.theme()?.let { theme ->
            PresentationHelper.metric(theme, SNSMetricElement.LIST_SEPARATOR_MARGIN_LEFT)
        } ?: recyclerView.resources.getDimensionPixelSize(R.dimen.sns_margin_medium).toFloat()

        val marginRight = PresentationHelper.theme()?.let { theme ->
            PresentationHelper.metric(theme, SNSMetricElement.LIST_SEPARATOR_MARGIN_RIGHT)
        } ?: recyclerView.resources.getDimensionPixelSize(R.dimen.sns_margin_medium).toFloat()

        recyclerView.addItemDecoration(
            SeparatorItemDecoration(
                marginLeft = marginLeft,
                marginRight = marginRight,
                height = separatorHeight,
                color = separatorColor,
            ),
        )
    }

    /**
     * Returns null if the activity is not a BaseSnsActivity, if it has no service locator or
     * repository, or if loading yields nothing.
     */
    private suspend fun getStrings(): DynamicDataRepository.Strings? {
        val activity = requireActivity() as? BaseSnsActivity ?: return null
        val serviceLocator = activity.serviceLocator ?: return null
        val dynamicDataRepository = serviceLocator.dynamicDataRepository ?: return null

        return dynamicDataRepository.load()?.data
    }

    /**
     * Sealed, with exactly the two inner implementations above; config tells the adapter whether
     * to show checkboxes.
     */
    private sealed interface SelectionStrategy {
        val config: Config

        fun setAdapter(adapter: CountryAdapter)
        fun getConfirmButtonText(): Flow<CharSequence?>
        fun confirm()

        data class Config(val showCheckboxes: Boolean)
    }

    /**
     * Parcelable so the mode can be stored in the arguments with putParcelable.
     */
    @Parcelize
    enum class SelectionMode : Parcelable {
        SINGLE,
        MULTI,
    }

    companion object {
        /**
         * Argument keys shared between the factories and the property getters above.
         */
        private const val EXTRA_SELECTION_MODE = "extra_selection_mode"
        private const val EXTRA_ITEMS = "extra_items"
        private const val EXTRA_PRESELECTED_ITEMS = "extra_preselected_items"
        private const val EXTRA_SORT = "extra_sort"

        /**
         * Create a multi-selection version of the picker dialog
         * @param items Available items
         * @param preselectedItems User has already selected these items
         * @param callback Result callback
         */
        fun newInstance(
            items: List<Country>,
            preselectedItems: Set<Country>,
            callback: CountryPickerCallback.Multi,
        ) = CountryPickerDialog().apply {
            // The callback lives only in this field, not in the arguments Bundle.
            multiSelectionCallback = callback

            arguments = Bundle().apply {
                putParcelable(EXTRA_SELECTION_MODE, SelectionMode.MULTI)
                putParcelableArray(EXTRA_ITEMS, items.toTypedArray())
                putParcelableArray(EXTRA_PRESELECTED_ITEMS, preselectedItems.toTypedArray())
                // Both factories always enable sorting.
                putBoolean(EXTRA_SORT, true)
            }
        }

        /**
         * Create a single-selection version of the picker dialog.
         * Immediately selects the value, returns it in a callback and then closes itself
         * @param items Available items
         * @param preselectedItems User has already selected these items
         * @param callback Result callback
         */
        fun newInstance(
            items: List<Country>,
            preselectedItems: Set<Country> = emptySet(),
            callback: CountryPickerCallback.Single,
        ) = CountryPickerDialog().apply {
            // Same argument layout as the multi factory, but with SINGLE mode and the
            // single-selection callback.
            singleSelectionCallback = callback

            arguments = Bundle().apply {
                putParcelable(EXTRA_SELECTION_MODE, SelectionMode.SINGLE)
                putParcelableArray(EXTRA_ITEMS, items.toTypedArray())
                putParcelableArray(EXTRA_PRESELECTED_ITEMS, preselectedItems.toTypedArray())
                putBoolean(EXTRA_SORT, true)
            }
        }
    }
}
