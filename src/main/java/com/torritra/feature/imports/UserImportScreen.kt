/*
 * Renders the user import form and reports every user choice as a UserImportAction through
 * onAction. The incoming UserImportUiState picks one of three bodies: a spinner while loading, the
 * editable form on success, or an error message with a retry. Title and text or URL are mirrored
 * into local Compose state, which is filled from the loaded data and updated on each keystroke.
 * The same edits are also sent outward. The source type chooses which input appears under the
 * shared fields and which fields must be filled before Continue is enabled.
 */
package com.torritra.feature.imports

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.torritra.core.model.LearningLevel
import com.torritra.feature.imports.data.UserImportSourceType
import com.torritra.feature.search.getLevelString
import com.torritra.core.ui.theme.LocalAppColors as AppColors
import com.torritra.core.ui.theme.LocalDimens as AppDimens

/**
 * The state decides which body is drawn, and the type picks the input field and the validation
 * rule. onAction is the screen's only output, so selections, scans, file picks, imports and
 * retries are all carried out by the caller.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun UserImportScreen(
    importUiState: UserImportUiState,
    type: UserImportSourceType,
    onAction: (UserImportAction) -> Unit
) {
    // Captured once so that the plain functions ImportUtils.displayName and getLevelString can
    // resolve localized strings outside composable resource calls.
    val localContext = LocalContext.current

    val scrollBehavior = TopAppBarDefaults.pinnedScrollBehavior(rememberTopAppBarState())

    // Remembered above the state switch, so typed values survive a move from Success to Loading or
    // Error and back.
    val title = remember { mutableStateOf("") }
    // Holds whichever value the chosen source edits: the URL when the data's source is "URL",
    // otherwise the pasted or scanned text.
    val content = remember { mutableStateOf("") }
    // Keeps the editable title and content in sync with the loaded import data
    LaunchedEffect(importUiState) {
        // Only a Success state carries data. Loading and Error leave the local fields as they
        // were.
        if (importUiState is UserImportUiState.Success) {
            // The effect is keyed on the state object, so it runs again whenever a new state value
            // arrives and copies the latest data into the fields.
            importUiState.data.apply {
                // The choice follows data.source, not the screen's type. For example, with source
                // "URL", url "u1" and text "t1", content becomes "u1" and the text branch is
                // skipped.
                if (url != content.value) {
                    if (source == "URL") {
                        content.value = url
                    }
                }
                // For any source other than "URL", content takes the text. With source "Text", url
                // "u1" and text "t1", content ends as "t1".
                if (text != content.value) {
                    if (source != "URL") {
                        content.value = text
                    }
                }
                // The title is copied for every source, so a title set by the caller replaces what
                // is shown.
                if (lessonTitle != title.value) {
                    title.value = lessonTitle
                }
            }
        }
    }

    // The top bar shows the enum name of the source type as its title, and its back icon sends
    // Back.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(text = type.name) },
                navigationIcon = {
                    IconButton(onClick = { onAction(UserImportAction.Back) }) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = null,
                        )
                    }
                },
                scrollBehavior = scrollBehavior,
            )
        },
        content = { innerPadding ->
            when (importUiState) {
                // A full-screen centered spinner, sized from a dimension resource, with no form
                // behind it.
                UserImportUiState.Loading -> {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center,
                    ) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(dimensionResource(id = R.dimen.progress_size)),
                            color = MaterialTheme.colorScheme.secondary
                        )
                    }
                }

                is UserImportUiState.Success -> {
                    // Horizontal screen padding is added to the Scaffold's top and bottom insets.
                    // imePadding then lifts the whole column, including Continue, above the
                    // on-screen keyboard.
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(MaterialTheme.colorScheme.background)
                            .padding(horizontal = AppDimens.current.screenPadding)
                            .padding(
                                top = innerPadding.calculateTopPadding(),
                                bottom = innerPadding.calculateBottomPadding(),
                            )
                            .imePadding(),
                        verticalArrangement = Arrangement.spacedBy(AppDimens.current.fieldSpacing),
                    ) {
                        // Applying the data object lets language, course, level, tags and file be
                        // read directly in the form and in the validation below.
                        importUiState.data.apply {
                            // weight(1f) gives this scrolling column all the height the Continue
                            // button does not use. Long content scrolls while the button stays at
                            // the bottom.
                            Column(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .weight(1f)
                                    .verticalScroll(rememberScrollState()),
                                verticalArrangement = Arrangement.spacedBy(AppDimens.current.fieldSpacing),
                            ) {
                                // Shows the localized name of the stored language code. Tapping
                                // only requests a picker, and the new language comes back in a
                                // later state.
                                UserImportTypeSelector.Selector(
                                    modifier = null,
                                    title = stringResource(id = R.string.import_language),
                                    value = ImportUtils.displayName(localContext, language),
                                    onClick = { onAction(UserImportAction.SelectLanguage) }
                                )
                                // The local title is written before the action is sent, so the
                                // field shows each keystroke at once rather than waiting for a new
                                // state.
                                UserImportTypeSelector.TextInput(
                                    modifier = null,
                                    title = stringResource(id = R.string.common_title),
                                    value = title.value,
                                    hint = "",
                                    onChanged = { value ->
                                        title.value = value
                                        onAction(UserImportAction.UpdateTitle(value))
                                    },
                                )
                                // The course value is shown exactly as stored. Tapping sends
                                // SelectCourse.
                                UserImportTypeSelector.Selector(
                                    modifier = null,
                                    title = stringResource(id = R.string.common_level),
                                    value = course,
                                    onClick = { onAction(UserImportAction.SelectCourse) },
                                )
                                // The level is stored as a server name and matched against
                                // LearningLevel entries. An empty or unknown value shows
                                // Beginner1's label, but only for display: with level "" the field
                                // reads as Beginner1 while the Continue check still fails.
                                UserImportTypeSelector.Selector(
                                    modifier = null,
                                    title = stringResource(id = R.string.import_difficulty),
                                    value = (LearningLevel.entries.firstOrNull { it.serverName == level } ?: LearningLevel.Beginner1).getLevelString(localContext),
                                    onClick = { onAction(UserImportAction.SelectLevel) },
                                )
                                // The tags are joined with the default ", " separator. ["a", "b"]
                                // shows "a, b", and an empty list shows an empty value.
                                UserImportTypeSelector.Selector(
                                    modifier = null,
                                    title = stringResource(id = R.string.import_tags),
                                    value = tags.joinToString(),
                                    onClick = { onAction(UserImportAction.SelectTags) },
                                )
                                // The source type adds one input section below the shared fields.
                                when (type) {
                                    // Scanning has no paste step: text only appears after a scan
                                    // or load fills content.
                                    UserImportSourceType.Scan -> {
                                        // A blank content, including whitespace only, hides the
                                        // text field. It appears once scanned or loaded text
                                        // arrives.
                                        if (content.value.isNotBlank()) {
                                            // Edits to scanned text are reported as UpdateText,
                                            // the same action the Text source uses.
                                            UserImportTypeSelector.TextInput(
                                                modifier = null,
                                                title = stringResource(id = R.string.common_text),
                                                value = content.value,
                                                hint = stringResource(id = R.string.text_paste_hint),
                                                onChanged = { value ->
                                                    content.value = value
                                                    onAction(UserImportAction.UpdateText(value))
                                                },
                                            )
                                        }
                                        // The button is enabled only when supportsOcr returns true
                                        // for the selected language. The same check below decides
                                        // whether the red notice is shown, so a disabled button
                                        // always comes with that notice.
                                        Button(
                                            onClick = { onAction(UserImportAction.Scan) },
                                            modifier = Modifier
                                                .fillMaxWidth()
                                                .padding(vertical = AppDimens.current.buttonPadding),
                                            enabled = language.supportsOcr(),
                                            shape = MaterialTheme.shapes.small,
                                            colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.onSurface),
                                            content = { Text(text = stringResource(id = R.string.import_scan)) }
                                        )
                                        // This explains why Scan is disabled. It disappears as
                                        // soon as a language with OCR support is chosen.
                                        if (!language.supportsOcr()) {
                                            Text(
                                                text = stringResource(id = R.string.notsupport_ocr_label),
                                                modifier = Modifier.fillMaxWidth(),
                                                color = MaterialTheme.colorScheme.error,
                                                textAlign = TextAlign.Center,
                                            )
                                        }
                                    }
                                    // The pasted-text source always shows its field, even while it
                                    // is still empty.
                                    UserImportSourceType.Text -> {
                                        UserImportTypeSelector.TextInput(
                                            modifier = null,
                                            title = stringResource(id = R.string.common_text),
                                            value = content.value,
                                            hint = stringResource(id = R.string.text_paste_hint),
                                            onChanged = { value ->
                                                content.value = value
                                                onAction(UserImportAction.UpdateText(value))
                                            },
                                        )
                                    }
                                    // The field edits content, but edits are reported as UpdateUrl
                                    // so the caller stores them as the URL and not as text.
                                    UserImportSourceType.URL -> {
                                        UserImportTypeSelector.TextInput(
                                            modifier = null,
                                            title = stringResource(id = R.string.common_url),
                                            value = content.value,
                                            hint = stringResource(id = R.string.import_website_hint),
                                            onChanged = { value ->
                                                content.value = value
                                                onAction(UserImportAction.UpdateUrl(value))
                                            },
                                        )
                                    }
                                    // A file source has no text field. The chosen file is shown on
                                    // the button itself.
                                    UserImportSourceType.File -> {
                                        // Read during composition because stringResource can only
                                        // be called there. It is used as the caption under the
                                        // button.
                                        val chooseTitle = stringResource(id = R.string.import_choose_file)
                                        // The label is the file's toString, or empty when no file
                                        // is picked yet. Tapping sends PickFile.
                                        Button(
                                            onClick = { onAction(UserImportAction.PickFile) },
                                            modifier = Modifier
                                                .fillMaxWidth()
                                                .padding(top = AppDimens.current.buttonPadding),
                                            shape = MaterialTheme.shapes.small,
                                            colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.onSurface),
                                            content = {
                                                Text(text = importUiState.data.file?.toString().orEmpty())
                                            }
                                        )
                                        // A centered caption prompting the user to choose a file,
                                        // shown beneath the file button.
                                        Text(
                                            text = chooseTitle,
                                            modifier = Modifier.fillMaxWidth(),
                                            color = MaterialTheme.colorScheme.onBackground,
                                            textAlign = TextAlign.Center,
                                            style = MaterialTheme.typography.bodyMedium,
                                        )
                                    }
                                }
                            }
                            // This is recomputed on every recomposition from the local title and
                            // content plus the current data. Every source needs non-blank
                            // language, course and level.
                            val canImport = when(type) {
                                // A URL import does not require a title. Only the URL has to pass
                                // ImportUtils.isValidUrl.
                                UserImportSourceType.URL -> {
                                    ImportUtils.isValidUrl(content.value) &&
                                    language.isNotBlank() &&
                                    course.isNotBlank() &&
                                    level.isNotBlank()
                                }
                                // A file import checks the title and that a file is present.
                                // Content is ignored here.
                                UserImportSourceType.File -> {
                                    // isNotBlank rejects whitespace, so a title of "   " keeps
                                    // Continue disabled.
                                    title.value.isNotBlank() &&
                                    file != null &&
                                    language.isNotBlank() &&
                                    course.isNotBlank() &&
                                    level.isNotBlank()
                                }
                                else -> {
                                    // The else branch covers Scan and Text, which need both
                                    // content and title. For example, Text with content "hello"
                                    // and an empty title gives false.
                                    content.value.isNotBlank() &&
                                    title.value.isNotBlank() &&
                                    language.isNotBlank() &&
                                    course.isNotBlank() &&
                                    level.isNotBlank()
                                }
                            }
                            // Import is sent only while canImport holds, because a disabled Button
                            // ignores clicks.
                            Button(
                                onClick = { onAction(UserImportAction.Import) },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = AppDimens.current.buttonPadding),
                                enabled = canImport,
                                shape = MaterialTheme.shapes.small,
                                colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.onSurface),
                                content = { Text(text = stringResource(id = R.string.common_continue)) }
                            )
                        }
                    }
                }

                is UserImportUiState.Error -> {
                    // The error body replaces the form and is centered with large horizontal
                    // margins.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(horizontal = AppDimens.current.largeSpacing),
                        contentAlignment = Alignment.Center,
                    ) {
                        // The icon and the message are stacked and centered horizontally.
                        Column(
                            verticalArrangement = Arrangement.spacedBy(AppDimens.current.messageSpacing),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            // A fixed drawable, tinted from the app color scheme and sized from
                            // the same large spacing used for the margins.
                            Icon(
                                painter = painterResource(id = R.drawable.emoji_sad),
                                contentDescription = null,
                                modifier = Modifier.size(AppDimens.current.largeSpacing),
                                tint = AppColors.current.iconTint
                            )
                            // An empty error message falls back to the generic error string. The
                            // message is passed with a transparent color, a null argument and
                            // centered alignment, and its callback sends Retry.
                            UserImportMessage(
                                importUiState.message.ifEmpty { stringResource(R.string.error_generic) },
                                Color.Transparent,
                                null,
                                TextAlign.Center,
                                { onAction(UserImportAction.Retry) },
                            )
                        }
                    }
                }
            }
        },
    )
}
