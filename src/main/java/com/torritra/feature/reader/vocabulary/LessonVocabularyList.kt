/*
 * Renders a lesson's vocabulary screen: a tab row with one tab per VocabularyType, above a lazily
 * built list of VocabularyEntry cards. State is hoisted, so the caller owns the selected tab index
 * and the token list, and user actions go back out through callbacks. LessonVocabularyList hands
 * the list and every item callback unchanged to VocabularyList, which builds one VocabularyItem
 * per entry.
 */
package com.torritra.feature.reader.vocabulary

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.torritra.feature.reader.vocabulary.VocabularyItem

import com.torritra.core.model.token.VocabularyEntry
import com.torritra.core.model.token.WordItem

import com.torritra.core.ui.theme.LocalDimens
import com.torritra.feature.reader.stats.LessonCompleteVocabularyDefaultKey
import com.torritra.feature.reader.stats.LessonCompleteVocabularyItemFactoryLambda
import com.torritra.feature.reader.stats.LessonCompleteVocabularyItemProviderLambda
import com.torritra.core.ui.theme.appColors

/**
 * Clicking a tab only calls onTabSelected, so the highlight moves only when the caller passes a
 * new selectedTab. The tokens list is shown as given, and nothing here filters it by tab.
 */
@Composable
fun LessonVocabularyList(
    selectedTab: Int,
    tokens: List<VocabularyEntry>,
    showStatus: Boolean,
    onTabSelected: (Int) -> Unit,
    onTokenClicked: (VocabularyEntry) -> Unit,
    onTokenMoveKnownIgnored: (String, String) -> Unit,
    onTokenAdded: (WordItem) -> Unit,
    onTokenStatusClicked: (String, Int) -> Unit,
    onTtsClicked: (String) -> Unit
) {
    Column(
        modifier = Modifier
            .background(MaterialTheme.colorScheme.background)
            .fillMaxSize()
    ) {
        // selectedTab must lie in 0 until VocabularyType.entries.size (0 to 2), since the
        // indicator indexes tabPositions with it and an out-of-range value throws.
        TabRow(
            selectedTabIndex = selectedTab,
            containerColor = MaterialTheme.colorScheme.surface,
            indicator = { tabPositions ->
                // Bar under the selected tab, rounded only at the top
                Box(
                    Modifier
                        .fillMaxWidth()
                        .tabIndicatorOffset(tabPositions[selectedTab])
                        .height(2.dp)
                        .background(
                            appColors().tabIndicator,
                            RoundedCornerShape(
                                topStart = 2.dp,
                                topEnd = 2.dp,
                                bottomEnd = 0.dp,
                                bottomStart = 0.dp
                            )
                        )
                )
            }
        ) {
            // Tab indexes follow enum declaration order, so 0 is Cards, 1 NewWords and 2 All, and
            // each label is the constant's name exactly as written.
            VocabularyType.entries.forEachIndexed { index, type ->
                Tab(
                    selected = selectedTab == index,
                    onClick = {
                        onTabSelected(index)
                    },
                    text = {
                        Text(text = type.name)
                    }
                )
            }
        }
        VocabularyList(
            list = tokens,
            showStatus = showStatus,
            onTokenClicked = onTokenClicked,
            onTokenMoveKnownIgnored = onTokenMoveKnownIgnored,
            onTokenAdded = onTokenAdded,
            onTokenStatusClicked = onTokenStatusClicked,
            onTtsClicked = onTtsClicked
        )
    }
}

@Composable
fun VocabularyList(
    list: List<VocabularyEntry>,
    showStatus: Boolean,
    onTokenClicked: (VocabularyEntry) -> Unit,
    onTokenMoveKnownIgnored: (String, String) -> Unit,
    onTokenAdded: (WordItem) -> Unit,
    onTokenStatusClicked: (String, Int) -> Unit,
    onTtsClicked: (String) -> Unit
) {
    // Padding and the gap between items read LocalDimens, so they change with the provided
    // dimension set rather than being fixed dp values.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = LocalDimens.current.sm)
    ) {
        // The ItemProvider builds each key from an entry's pk combined with its variant, and its
        // cast assumes it only ever receives VocabularyEntry values. Compose's lazy list rejects
        // duplicate keys, so two entries sharing pk and variant would fail. Stable keys also keep
        // each item's remembered state attached to its entry when the list changes.
        items(
            count = list.size,
            key = LessonCompleteVocabularyItemProviderLambda(ItemProvider { entry -> (entry as VocabularyEntry).pk + entry.variant }, list),
            contentType = LessonCompleteVocabularyItemFactoryLambda(LessonCompleteVocabularyDefaultKey.instance, list),
        ) { index ->
            val entry = list[index]
            // The background is painted with the same medium shape that clip applies before
            // clickable, so the press ripple stays inside the rounded card.
            VocabularyItem(
                modifier = Modifier
                    .background(MaterialTheme.colorScheme.surfaceVariant, MaterialTheme.shapes.medium)
                    .clip(MaterialTheme.shapes.medium)
                    .clickable { onTokenClicked(entry) },
                entry = entry,
                showStatus = showStatus,
                onMoveClicked = onTokenMoveKnownIgnored,
                onTokenAdded = onTokenAdded,
                onTtsClicked = onTtsClicked,
                onStatusUpdated = onTokenStatusClicked
            )
            // The gap is part of each item, so it also follows the last card and scrolls with its
            // item.
            Spacer(Modifier.height(LocalDimens.current.xs))
        }
    }
}

/** Gives the list's key of an entry. */
fun interface ItemProvider {
    /**
     * The item arrives untyped, so implementations cast it themselves, as the key lambda in
     * VocabularyList does.
     */
    fun provide(item: Any?): Any
}
