/*
 * Turns an inflated layout's root view into a FragmentUserImportSelectionBinding by finding five
 * required child views. It also acts as a one-argument function object, so it can be passed
 * wherever a (View) -> binding function is expected. Each lookup runs only after the one before it
 * succeeds. The first child that cannot be found stops the build with a NullPointerException that
 * names that view's resource.
 */
package com.torritra.feature.imports

import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings as ViewBinder
import com.google.android.material.progressindicator.CircularProgressIndicator
import databinding.FragmentUserImportSelectionBinding
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The arity of 1, the bind name and the JVM signature passed to FunctionReferenceImpl let this
 * singleton stand in for a reference to the binding's bind function.
 */
internal object UserImportSelectionBinder : FunctionReferenceImpl(
    1,
    FragmentUserImportSelectionBinding::class.java,
    "bind",
    "bind(Landroid/view/View;)Lcom/torritra/feature/imports/databinding/FragmentUserImportSelectionBinding;",
    0
),
    (View) -> FragmentUserImportSelectionBinding {
    // Looks up each child view in turn; the id of the first missing one is reported.
    override fun invoke(view: View): FragmentUserImportSelectionBinding {
        // id is set just before each lookup, so when a null check fails it still holds the id that
        // failed, and the throw at the end reads it.
        var id = 2131428438
        val recyclerview = ViewBinder.findChildView(view, 2131428438) as RecyclerView?
        if (recyclerview != null) {
            id = 2131428819
            val webpageLinkButton = ViewBinder.findChildView(view, 2131428819) as LinearLayout?
            if (webpageLinkButton != null) {
                id = 2131428959
                val selectUrlButton = ViewBinder.findChildView(view, 2131428959) as LinearLayout?
                if (selectUrlButton != null) {
                    id = 2131428909
                    val loadingIndicator = ViewBinder.findChildView(view, 2131428909) as CircularProgressIndicator?
                    if (loadingIndicator != null) {
                        id = 2131428946
                        val progressbarContainer = ViewBinder.findChildView(view, 2131428946) as RelativeLayout?
                        if (progressbarContainer != null) {
                            val rootView = view as RelativeLayout
                            // Reached only when all five lookups returned non-null, so every
                            // constructor argument is a found view.
                            return FragmentUserImportSelectionBinding(
                                recyclerview,
                                webpageLinkButton,
                                selectUrlButton,
                                loadingIndicator,
                                progressbarContainer
                            )
                        }
                    }
                }
            }
        }

        // The code gets here only when some lookup returned null. getResourceName turns the
        // numeric id into its resource name, and it throws instead if the id is unknown.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
    }
}
