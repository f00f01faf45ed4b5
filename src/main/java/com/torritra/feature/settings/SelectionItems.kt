/*
 * Emits one list of daily goal selection items, built in DailyGoal order and paired by index with
 * a string array of stored values.
 */
package com.torritra.feature.settings

import android.content.Context
import com.torritra.core.achievements.DailyGoal
import kotlinx.coroutines.flow.FlowCollector
import localization.localizedString
import java.util.Locale

internal suspend fun FlowCollector<List<SettingsSelectionItem.Item>>.emitDailyGoalItems(
    viewModel: SettingsSelectionViewModel,
    selectedValue: String,
) {
    val context: Context = viewModel.context
    // Stored value of each daily goal, matched by index
    val values = context.resources.getStringArray(2130903040)
    // Each goal's label fills the word_intention format with its localized description, coins and
    // minutes; the array needs at least as many entries as DailyGoal has, or indexing throws.
    DailyGoal.entries.mapIndexed { index, goal ->
        SettingsSelectionItem.Item(
            name = ViewKeys.DailyGoal,
            value = String.format(
                Locale.getDefault(), context.getString(R.string.word_intention),
                localizedString(context, goal.desc),
                goal.coins,
                goal.mins,
            ),
            desc = values[index],
            selected = selectedValue == values[index],
            position = 0,
        )
    }.also { list ->
        emit(list)
    }
}
