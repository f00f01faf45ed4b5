/*
 * Renders a free-trial offer screen and a vertical step list that shows how far along the trial
 * steps are. A stateful overload collects the view model's UI state and turns each user action
 * into a view-model call that gets the NavController, while a stateless overload lays out the
 * loading dialog, notification-permission sheet, error dialog, top bar, price footer and step
 * list. StepProgressBar places ReportStepCard rows over a Canvas, and each card reports its
 * vertical center so the bar knows where its track and progress line begin and end. The isGranted
 * flag links the sheet's accept action to a LaunchedEffect that closes the screen once
 * notification permission is granted.
 */
package com.torritra.core.premium

import android.Manifest
import android.os.Build
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberPermissionState
import com.torritra.core.ui.theme.LocalAppColors
import com.torritra.core.ui.theme.LocalSpacing
import com.torritra.core.ui.theme.spacing

/**
 * Keeps navigation out of the stateless overload: navController and args are used only inside
 * these lambdas. onUpgrade hands the view model the state value read in the current composition.
 */
@Composable
fun FreeTrialScreen(
    model: FreeTrialViewModel = hiltViewModel(),
    args: FreeTrialArgs?,
    navController: NavController,
    onBack: () -> Unit,
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so state
    // stops updating while the screen is in the background.
    val state by model.uiState.collectAsStateWithLifecycle()
    FreeTrialScreen(
        state = state,
        onBack = { onBack() },
        onUpgrade = {
            model.startFreeTrial(state)
        },
        onContinue = {
            model.continueWithoutTrial(navController, args)
        },
        onClose = {
            model.close(navController)
        },
        onSignOut = {
            model.signOut(navController)
        },
        onRestore = {
            model.restore(navController)
        },
        onPlan = {
            model.showPlans(navController)
        },
    )
}

/**
 * Stateless overload that is driven entirely by FreeTrialUiState and callbacks, so it can be shown
 * without a view model.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalPermissionsApi::class)
@Composable
fun FreeTrialScreen(
    state: FreeTrialUiState,
    onBack: () -> Unit,
    onUpgrade: () -> Unit,
    onContinue: () -> Unit,
    onClose: () -> Unit = {},
    onSignOut: () -> Unit = {},
    onRestore: () -> Unit = {},
    onPlan: () -> Unit = {},
) {
    // This value is read inside the LaunchedEffect below, but it is not one of the effect's keys.
    // A change to this flag alone therefore does not re-run the check.
    val showOnBoardingNotification = state.showOnBoardingNotification
    // True only between the sheet's accept action and a dismiss, so a permission that was already
    // granted does not close the screen on its own. A plain remember resets to false when the
    // activity is recreated.
    val isGranted = remember { mutableStateOf(false) }
    // The permission state is created on every SDK level, but it is only requested on API 33 and
    // above, where POST_NOTIFICATIONS is a runtime permission.
    val permissionsState = rememberPermissionState(Manifest.permission.POST_NOTIFICATIONS)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        // Leaves the screen once the requested notification permission has been granted
        LaunchedEffect(permissionsState.status, isGranted.value) {
            // Closes the screen only when all three conditions hold: permission granted, sheet
            // requested by state, and the user chose accept. Because the effect is keyed on status
            // and isGranted, it runs again after the system dialog changes the status.
            if (permissionsState.status.isGranted && showOnBoardingNotification && isGranted.value) {
                onClose()
            }
        }
    }
    // Pinned behavior keeps the bar in place. Both container colors are surface, so scrolling
    // causes no visible color change.
    val scrollBehavior = TopAppBarDefaults.pinnedScrollBehavior(rememberTopAppBarState())
    // The resource is formatted with the yearly price and the monthly price. The result is also
    // parsed below to decide which part is shown in bold.
    val priceText = stringResource(2132083235, state.price, state.monthlyPrice)
    // Composed before the Scaffold, and it gets only the loading flag.
    PremiumLoadingDialog(state.isLoading)
    // Takes the visibility flag and three callbacks in position order. The first and third both
    // clear isGranted and call onRestore, and the second is the accept action.
    NotificationPermissionSheet(
        state.showOnBoardingNotification,
        {
            isGranted.value = false
            onRestore()
        },
        {
            // Below API 33 there is no runtime notification permission to request, so accepting
            // closes the screen directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Set before the request is launched, so that when the status flips to granted the
                // effect already sees true.
                isGranted.value = true
                permissionsState.launchPermissionRequest()
            } else {
                onClose()
            }
        },
        {
            isGranted.value = false
            onRestore()
        },
    )
    // Both dismissing the dialog and pressing OK route to onPlan, so the error is cleared only
    // through the view model's showPlans.
    AnimatedVisibility(visible = state.error != null) {
        Dialog(onDismissRequest = { onPlan() }) {
            Surface(shape = MaterialTheme.shapes.medium) {
                Column(modifier = Modifier.padding(24.dp)) {
                    // error holds a string resource id. orEmpty covers the exit animation, during
                    // which AnimatedVisibility still composes this content after error has become
                    // null.
                    Text(text = state.error?.let { stringResource(it) }.orEmpty())
                    TextButton(onClick = onPlan, modifier = Modifier.align(Alignment.End)) {
                        Text(text = stringResource(android.R.string.ok))
                    }
                }
            }
        }
    }
    Scaffold(
        modifier = Modifier.nestedScroll(scrollBehavior.nestedScrollConnection),
        topBar = {
            TopAppBar(
                title = {},
                actions = {
                    IconButton(onClick = onBack) {
                        // The close icon calls onBack, not onClose.
                        Icon(imageVector = Icons.Default.Close, contentDescription = null)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.surface,
                    scrolledContainerColor = MaterialTheme.colorScheme.surface,
                ),
                scrollBehavior = scrollBehavior,
            )
        },
        bottomBar = {
            Column(
                modifier = Modifier
                    .navigationBarsPadding()
                    .padding(horizontal = spacing().horizontalPadding)
                    .padding(
                        top = LocalSpacing.current.verticalPadding,
                        bottom = LocalSpacing.current.verticalPadding
                    )
                    .widthIn(max = 600.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Shown as a centered note above the price line.
                Text(
                    text = stringResource(2132083236),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyMedium
                )
                // Example: for a priceText of "X (Y)", substringBefore("(") is "X ", with length
                // 2, which is less than 5. Characters 0 to 2 are bolded, including the trailing
                // space. If there is no "(", substringBefore returns the whole string, the lengths
                // are equal and no style is added.
                Text(
                    text = buildAnnotatedString {
                        append(priceText)
                        // The part before the opening parenthesis is shown in bold
                        if (priceText.substringBefore("(").length < priceText.length) {
                            val boldStyle = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Bold)
                            addStyle(boldStyle.toSpanStyle(), 0, priceText.substringBefore("(").length)
                        }
                    },
                    modifier = Modifier.padding(bottom = LocalSpacing.current.verticalPadding),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyMedium
                )
                // The primary button leads to startFreeTrial and the text button to
                // continueWithoutTrial.
                Button(onClick = onUpgrade, modifier = Modifier.fillMaxWidth()) {}
                TextButton(onClick = onContinue, modifier = Modifier) {}
            }
        },
        containerColor = MaterialTheme.colorScheme.surface,
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(horizontal = spacing().horizontalPadding)
                .widthIn(max = 600.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Headline, left aligned across the full column width.
            Text(
                text = stringResource(2132083249),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = LocalSpacing.current.itemSpacing),
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Start,
                style = MaterialTheme.typography.displayLarge
            )
            Spacer(modifier = Modifier.height(LocalSpacing.current.itemSpacing))
            // Draws the list of steps with the connecting track between them.
            StepProgressBar(steps = state.steps)
            Spacer(modifier = Modifier.height(LocalSpacing.current.itemSpacing))
        }
    }
}

/**
 * Draws one step row: a shadowed circle with a tinted icon, then the title and description. After
 * each layout it sends the row's vertical center, in its parent's coordinates, to
 * reportIconCenterY.
 */
@Composable
fun ReportStepCard(
    icon: Int,
    backgroundColor: Color,
    iconColor: Color,
    title: String,
    description: String,
    modifier: Modifier = Modifier,
    iconContainerSize: Dp,
    iconSize: Dp = LocalSpacing.current.iconSize,
    elevation: Dp = 4.dp,
    showPulse: Boolean,
    pulseColor: Color = backgroundColor,
    pulseCount: Int = 3,
    pulseSpread: Dp = 16.dp,
    pulseStrokeWidth: Dp = 1.5.dp,
    reportIconCenterY: (Float) -> Unit,
) {
    // The label includes the title so each card's transition has its own name in tooling. The
    // value loops from 0 to 1 every 3000 ms and restarts from 0. It is created for every card but
    // read only when showPulse is true.
    val pulseProgress = rememberInfiniteTransition(label = "pulse_transition_$title").animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 3000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "pulse_progress_$title"
    )
    val density = LocalDensity.current
    // Half the container size, so the filled circle exactly covers the square Box that the shadow
    // clips to a circle.
    val radius = with(density) { (iconContainerSize / 2).toPx() }
    val pulseSpreadPx = with(density) { pulseSpread.toPx() }
    val pulseStrokePx = with(density) { pulseStrokeWidth.toPx() }
    // Example: a row at y = 200 with a height of 80 reports 240. Because the parent Column sits at
    // the origin of StepProgressBar's Box, this value can be used directly as a Canvas y
    // coordinate.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .onGloballyPositioned { coordinates ->
                reportIconCenterY(coordinates.positionInParent().y + coordinates.size.height / 2f)
            }
    ) {
        Box(
            modifier = Modifier
                .size(iconContainerSize)
                .shadow(elevation = elevation, shape = CircleShape)
                .drawBehind {
                    drawCircle(color = backgroundColor, radius = radius)
                    if (showPulse) {
                        repeat(pulseCount) { index ->
                            val progress = (pulseProgress.value + index.toFloat() / pulseCount) % 1f
                            drawCircle(
                                color = pulseColor.copy(alpha = 1f - progress),
                                radius = radius + pulseSpreadPx * progress,
                                style = Stroke(width = pulseStrokePx)
                            )
                        }
                    }
                },
            contentAlignment = Alignment.Center
        ) {
            // The tint replaces the image's colors with iconColor, so active and inactive steps
            // differ only by the colors passed in.
            Image(
                painter = painterResource(id = icon),
                contentDescription = null,
                modifier = Modifier.size(iconSize),
                colorFilter = ColorFilter.tint(iconColor)
            )
        }
        Spacer(modifier = Modifier.width(LocalSpacing.current.itemSpacing))
        Column {
            Text(
                text = title,
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.headlineMedium
            )
            Spacer(modifier = Modifier.height(LocalSpacing.current.textSpacing))
            Text(
                text = description,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyLarge
            )
        }
    }
}

/**
 * Stacks step cards and draws a vertical track from the first card to the last, with a progress
 * line from the first card to the last active one. The default progressColor is fixed rather than
 * taken from the theme.
 */
@Composable
fun StepProgressBar(
    modifier: Modifier = Modifier,
    steps: List<FreeTrialStep>,
    activeBackgroundColor: Color = LocalAppColors.current.accent,
    activeIconColor: Color = LocalAppColors.current.onAccent,
    inactiveBackgroundColor: Color = MaterialTheme.colorScheme.surfaceVariant,
    inactiveIconColor: Color = MaterialTheme.colorScheme.onSurfaceVariant,
    progressColor: Color = Color(0xFF28A745),
    trackColor: Color = MaterialTheme.colorScheme.outline,
    lineWidth: Dp = 6.dp,
    iconSize: Dp = LocalSpacing.current.stepIconSize,
) {
    // These stay at 0 until the cards report after their first layout. Until then both lines
    // collapse toward y = 0. The Canvas reads them while drawing, so each update triggers a
    // redraw.
    val firstIconCenterY = remember { mutableFloatStateOf(0f) }
    val activeIconCenterY = remember { mutableFloatStateOf(0f) }
    val lastIconCenterY = remember { mutableFloatStateOf(0f) }
    // This is the last active step, not the first, and it is -1 when no step is active. It is
    // recomputed only when the steps list changes.
    val activeIndex = remember(steps) { steps.indexOfLast { it.isActive } }
    // Each card's Row starts at x = 0, so half the icon size is the horizontal center of every
    // icon circle. The lines therefore run through the icons.
    val iconCenterX = with(LocalDensity.current) { (iconSize / 2).toPx() }
    val lineWidthPx = with(LocalDensity.current) { lineWidth.toPx() }
    // The Canvas is declared first, so it is drawn under the cards. Its size matches the Column
    // that sets the Box's size.
    Box(modifier = modifier.fillMaxWidth()) {
        Canvas(modifier = Modifier.matchParentSize()) {
            // The gray track spans from the first reported center to the last.
            if (steps.isNotEmpty()) {
                drawLine(
                    color = trackColor,
                    start = Offset(iconCenterX, firstIconCenterY.floatValue),
                    end = Offset(iconCenterX, lastIconCenterY.floatValue),
                    strokeWidth = lineWidthPx
                )
                // The progress line is drawn over the track and ends at the last active step's
                // center.
                if (activeIndex >= 0) {
                    drawLine(
                        color = progressColor,
                        start = Offset(iconCenterX, firstIconCenterY.floatValue),
                        end = Offset(iconCenterX, activeIconCenterY.floatValue),
                        strokeWidth = lineWidthPx
                    )
                }
            }
        }

        // The gap between cards is twice stepSpacing, and it sets how long the lines are between
        // icons.
        Column(verticalArrangement = Arrangement.spacedBy(LocalSpacing.current.stepSpacing * 2)) {
            steps.forEachIndexed { index, step ->
                val isActive = step.isActive
                val backgroundColor = if (isActive) activeBackgroundColor else inactiveBackgroundColor
                val iconColor = if (isActive) activeIconColor else inactiveIconColor
                val title = stringResource(step.titleRes)
                // Only the first description argument is used, and an empty string is substituted
                // when there is none.
                val description = stringResource(step.descriptionRes, step.descriptionArgs.firstOrNull() ?: "")
                // A single card can set several markers at once. With one step, index 0 is both
                // first and last, and it is also active if that step is active.
                ReportStepCard(
                    icon = step.icon,
                    backgroundColor = backgroundColor,
                    iconColor = iconColor,
                    title = title,
                    description = description,
                    iconContainerSize = iconSize,
                    showPulse = step.showPulse,
                    reportIconCenterY = { centerY ->
                        if (index == 0) firstIconCenterY.floatValue = centerY
                        if (index == activeIndex) activeIconCenterY.floatValue = centerY
                        if (index == steps.lastIndex) lastIconCenterY.floatValue = centerY
                    }
                )
            }
        }
    }
}
