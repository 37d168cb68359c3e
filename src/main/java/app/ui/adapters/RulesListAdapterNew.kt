/*
 * Shows rules from the session's global settings as a list and lets the user enable a rule, pick
 * its color preset, toggle short words, disable it, or open a custom rule for editing. The list
 * keeps only rules whose language is generic or matches the book's language. Each change writes
 * straight into the shared RuleModel objects and then calls listener.onRulesChanged. On wide
 * screens (480dp or more) an enabled row always shows its details pane, while narrow screens hide
 * it until the user taps. Collapsing other rows needs the RecyclerView stored in
 * onAttachedToRecyclerView.
 */
package app.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import app.model.BookLanguage
import app.model.RuleType
import app.model.SessionState
import app.ui.UiUtils
import app.utils.AnimationUtil
import si.alvovel.kobi.kobi.R
import si.alvovel.kobi.kobi.data_objects.firestore_db.RuleModel
import si.alvovel.kobi.kobi.utils.custom_views.ColorPresetImageView

class RulesListAdapterNew(
    context: Context,
    private var listener: RuleActionListener,
    bookLanguage: BookLanguage
) : RecyclerView.Adapter<RulesListAdapterNew.RuleElementHolder>() {
    /**
     * Every view is looked up as nullable, so a layout lacking an id just skips that feature
     * through the safe calls below.
     */
    class RuleElementHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val expandArea: LinearLayout? = itemView.findViewById(R.id.rule_select_expand_area)
        val titleView: TextView? = itemView.findViewById(R.id.rule_select_title)
        val descriptionView: TextView? = itemView.findViewById(R.id.rule_select_description)
        val customBadge: ImageView? = itemView.findViewById(R.id.rule_select_details_custom_badge)
        val shortWordsIcon: ImageView? = itemView.findViewById(R.id.rule_select_short_words)
        val enabledPreview: ColorPresetImageView? = itemView.findViewById(R.id.rule_select_enabled_preview)
        val detailsLayout: ConstraintLayout? = itemView.findViewById(R.id.rule_select_details_layout)

        /**
         * Swatches 0 to 5 map to color indices 0 to 5; swatch6 is not a color, since its click
         * disables the rule.
         */
        val swatch0: ColorPresetImageView? = itemView.findViewById(R.id.rule_select_preset_0)
        val swatch1: ColorPresetImageView? = itemView.findViewById(R.id.rule_select_preset_1)
        val swatch2: ColorPresetImageView? = itemView.findViewById(R.id.rule_select_preset_2)
        val swatch3: ColorPresetImageView? = itemView.findViewById(R.id.rule_select_preset_3)
        val swatch4: ColorPresetImageView? = itemView.findViewById(R.id.rule_select_preset_4)
        val swatch5: ColorPresetImageView? = itemView.findViewById(R.id.rule_select_preset_5)
        val swatch6: ColorPresetImageView? = itemView.findViewById(R.id.rule_select_preset_6)

        val selectArea: LinearLayout? = itemView.findViewById(R.id.rule_select_area)
        val enableButton: ColorPresetImageView? = itemView.findViewById(R.id.rule_select_enable_overlay)
    }

    interface RuleActionListener {
        fun onRulesChanged()
        fun editRule(rule: RuleModel, position: Int)
    }

    /**
     * Holds the rows in display order: combineAllRules order after filtering, with rules from
     * addRule put in front.
     */
    private val elements = mutableListOf<RuleModel>()
    private var recyclerView: RecyclerView? = null
    /**
     * Computed once, from the screen width in dp: a 411dp-wide phone gives false and a 600dp
     * tablet gives true.
     */
    private val wideScreen: Boolean = UiUtils.getScreenDpSize(context).x >= 480

    init {
        // Rules whose language matches neither the generic code nor the book's code are dropped
        // and never shown.
        for (r in SessionState.instance.globalSettings.combineAllRules()) {
            if (r.language == BookLanguage.GENERIC.code || r.language == bookLanguage.code) {
                elements.add(r)
            }
        }
    }

    /**
     * A null rule is ignored; a new rule goes to the top, so existing rows shift down by one.
     */
    fun addRule(ruleModel: RuleModel?) {
        ruleModel?.let {
            elements.add(0, it)
            notifyItemInserted(0)
        }
    }

    fun removeRule(ruleModel: RuleModel?) {
        ruleModel?.let {
            // The index is read before removal so that notifyItemRemoved gets the slot the row
            // held.
            val pos = elements.indexOf(it)
            elements.remove(it)
            notifyItemRemoved(pos)
        }
    }

    override fun getItemCount(): Int = elements.size

    /**
     * attachToRoot is false because the RecyclerView attaches item views itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RuleElementHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_rule_new, parent, false)
        return RuleElementHolder(view)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Kept so collapseOtherRows can reach the rows now on screen.
        this.recyclerView = recyclerView
    }

    override fun onBindViewHolder(holder: RuleElementHolder, position: Int) {
        val context: Context? = holder.titleView?.context
        // The row's current bindingAdapterPosition picks the model, and the listeners below
        // capture this same ruleModel.
        val ruleModel = elements[holder.bindingAdapterPosition]
        holder.titleView?.text = ruleModel.title
        // Custom rules show a fixed string in place of their own description.
        if(ruleModel.ruleType == RuleType.CUSTOM)
            holder.descriptionView?.text = context?.getString(R.string.custom_rule_description)
        else holder.descriptionView?.text = ruleModel.description

        holder.selectArea?.setOnClickListener {
            enableRule(holder, ruleModel)
        }

        // Reset on every bind so a recycled holder with its pane open starts closed again.
        if(!wideScreen){
            // On small screens hide the expanded pane
            holder.detailsLayout?.visibility = View.GONE
        }

        if(ruleModel.shortWords)
            holder.shortWordsIcon?.setImageResource(R.drawable.ic_192_radio_checked)
        else
            holder.shortWordsIcon?.setImageResource(R.drawable.ic_192_radio_unchecked)

        // An enabled row gets its color on the preview and title. applyRuleState also sets the
        // stored element to enabled and calls onRulesChanged, so each bind of an enabled row
        // notifies the listener.
        if (ruleModel.enabled) {
            // Set color
            var color: Int = 0
            context?.let {
                color = ContextCompat.getColor(
                    it,
                    ruleModel.getColorId()
                )
                holder.enabledPreview?.setPresetColor(color)
                holder.titleView?.setTextColor(color)
            }

            applyRuleState(ruleModel, holder.bindingAdapterPosition, holder)
            if(wideScreen) {
                // Show details
                holder.detailsLayout?.visibility = View.VISIBLE
            }
            else {
                holder.shortWordsIcon?.visibility = View.VISIBLE // Only show on closed holders
                // Narrow screens open the details pane only on a tap of the expand area.
                holder.expandArea?.setOnClickListener {
                    holder.detailsLayout?.let { AnimationUtil.fadeIn(it, 150) }
                }
            }
        }
        else {
            // A disabled row hides its details pane on wide screens and the short-words icon on
            // narrow ones, then greys the title and clears the preview.
            if(wideScreen) {
                // Hide details
                holder.detailsLayout?.visibility = View.GONE
            } else {
                holder.shortWordsIcon?.visibility = View.GONE
            }

            context?.let {
                holder.enabledPreview?.setIsEnabled(false)
                holder.enabledPreview?.setPresetSelected(false)
                holder.titleView?.setTextColor(ResourcesCompat.getColor(it.resources, R.color.disabled, null))
            }
        }

        // Only custom rules show the badge, which doubles as their edit button.
        when (ruleModel.ruleType) {
            RuleType.CLASSIC -> holder.customBadge?.visibility = View.GONE
            RuleType.CUSTOM -> holder.customBadge?.visibility = View.VISIBLE
        }

        // Flips the flag in place, notifies the listener, and swaps the icon directly without a
        // rebind.
        holder.shortWordsIcon?.setOnClickListener {
            ruleModel.shortWords = !ruleModel.shortWords
            listener.onRulesChanged()
            if(ruleModel.shortWords)
                holder.shortWordsIcon?.setImageResource(R.drawable.ic_192_radio_checked)
            else
                holder.shortWordsIcon?.setImageResource(R.drawable.ic_192_radio_unchecked)

        }
        holder.customBadge?.setOnClickListener {
            if(ruleModel.ruleType == RuleType.CUSTOM) {
                listener.editRule(ruleModel, holder.bindingAdapterPosition)
            }
        }

        // position is the value captured at bind time, so other rows are collapsed relative to it.
        // An enabled rule just reveals its pane; a disabled one is enabled and rebound so the
        // enabled branch above draws it.
        holder.enabledPreview?.setOnClickListener {
            collapseOtherRows(position)
            if(ruleModel.enabled){
                holder.detailsLayout?.let { AnimationUtil.fadeIn(it, 150) }
            } else{
                ruleModel.enabled = true
                notifyItemChanged(holder.bindingAdapterPosition)
            }
        }

        holder.enableButton?.setOnClickListener {
            enableRule(holder, ruleModel)
        }

        // Each of swatches 0 to 5 stores its index as the rule's color, then reapplies the state
        // to redraw the selection and colors.
        holder.swatch0?.setOnClickListener {
            ruleModel.color = 0
            applyRuleState(ruleModel, holder.bindingAdapterPosition, holder)
        }
        holder.swatch1?.setOnClickListener {
            ruleModel.color =1
            applyRuleState(ruleModel, holder.bindingAdapterPosition, holder)
        }
        holder.swatch2?.setOnClickListener {
            ruleModel.color =2
            applyRuleState(ruleModel, holder.bindingAdapterPosition, holder)
        }
        holder.swatch3?.setOnClickListener {
            ruleModel.color =3
            applyRuleState(ruleModel, holder.bindingAdapterPosition, holder)
        }
        holder.swatch4?.setOnClickListener {
            ruleModel.color =4
            applyRuleState(ruleModel, holder.bindingAdapterPosition, holder)
        }
        holder.swatch5?.setOnClickListener {
            ruleModel.color =5
            applyRuleState(ruleModel, holder.bindingAdapterPosition, holder)
        }
        // Disables the rule: the pane fades out, the stored element is marked disabled, the
        // listener is told, and the rebind draws the row through the disabled branch.
        holder.swatch6?.setOnClickListener {
            ruleModel.enabled = false
            holder.detailsLayout?.let { AnimationUtil.fadeOut(it, 150, View.GONE) }
            elements[holder.bindingAdapterPosition].enabled = false
            listener.onRulesChanged()
            notifyItemChanged(holder.bindingAdapterPosition)
        }
    }

    /**
     * Only attached children are visited, so rows off screen keep their state until their next
     * bind. The cast expects every child to be a RuleElementHolder, and nothing happens before the
     * adapter is attached.
     */
    private fun collapseOtherRows(currentPosition: Int) {
        recyclerView?.let { rv ->
            for (i in 0 until rv.childCount) {
                val child = rv.getChildAt(i)
                val holder = rv.findContainingViewHolder(child) as RuleElementHolder
                if (holder.bindingAdapterPosition != currentPosition) {
                    holder.detailsLayout?.let { AnimationUtil.fadeOut(it, 150, View.GONE) }
                }
            }
        }
    }

    /**
     * Only the six color swatches are cleared; swatch6 has no selected state here.
     */
    private fun clearPresetSelection(holder: RuleElementHolder) {
        holder.swatch0?.setPresetSelected(false)
        holder.swatch1?.setPresetSelected(false)
        holder.swatch2?.setPresetSelected(false)
        holder.swatch3?.setPresetSelected(false)
        holder.swatch4?.setPresetSelected(false)
        holder.swatch5?.setPresetSelected(false)
    }

    /**
     * Highlights the swatch for the rule's color. For example, color 3 clears all six swatches and
     * selects swatch3, and a value outside 0 to 5 leaves none selected. It then writes enabled and
     * color into the element at adapterPosition, notifies the listener, and recolors the preview
     * and title.
     */
    private fun applyRuleState(ruleModel: RuleModel, adapterPosition: Int, holder: RuleElementHolder) {
        clearPresetSelection(holder)
        when(ruleModel.color){
            1 -> holder.swatch1?.setPresetSelected(true)
            2 -> holder.swatch2?.setPresetSelected(true)
            3 -> holder.swatch3?.setPresetSelected(true)
            4 -> holder.swatch4?.setPresetSelected(true)
            5 -> holder.swatch5?.setPresetSelected(true)
            0 -> holder.swatch0?.setPresetSelected(true)
        }

        elements[adapterPosition].enabled = true
        elements[adapterPosition].color = ruleModel.color
        listener.onRulesChanged()
        // On narrow screens, choosing a color closes the pane.
        if(!wideScreen) holder.detailsLayout?.let{ AnimationUtil.fadeOut(it, 150, View.GONE) }
        // Set color
        var color: Int = 0
        holder.titleView?.let {
            color = ContextCompat.getColor(
                it.context,
                ruleModel.getColorId()
            )
            holder.enabledPreview?.setPresetColor(color)
            it.setTextColor(color)
        }
    }

    /**
     * Does nothing for a rule that is already enabled, so tapping the select area again has no
     * effect. Otherwise it enables the rule, shows the short-words icon, fades the pane in, and
     * hands off to applyRuleState.
     */
    private fun enableRule(holder: RuleElementHolder, ruleModel: RuleModel){
        if(ruleModel.enabled){
            return
        }

        ruleModel.enabled = true
        holder.shortWordsIcon?.visibility = View.VISIBLE
        holder.detailsLayout?.let { AnimationUtil.fadeIn(it, 150) }
        listener.onRulesChanged()
        elements[holder.bindingAdapterPosition].color = ruleModel.color
        applyRuleState(ruleModel, holder.bindingAdapterPosition, holder)
        // Set after applyRuleState has given the preview its color, so the preview shows as
        // selected in that color.
        holder.enabledPreview?.setPresetSelected(true)
        // Set color
        var color: Int = 0
        holder.selectArea?.context?.let{
            color = ContextCompat.getColor(
                it,
                ruleModel.getColorId()
            )
            holder.titleView?.setTextColor(color)
        }
    }
}
