package directions

import android.os.Bundle
import androidx.navigation.NavDirections
import com.torritra.R
import com.torritra.core.token.TokenFragmentArgs
import com.torritra.core.token.TokenPopupData
import com.torritra.core.token.TokenViewState

/** To a word's edit: the word popup, expanded, where its meanings, status, tags and notes change. */
data class TokenEditEvent(val tokenEditData: TokenPopupData) : NavDirections {
    override val actionId: Int get() = R.id.tokenFragment
    override val arguments: Bundle get() = TokenFragmentArgs(tokenEditData.copy(viewState = TokenViewState.Expanded), 0, true).toBundle()
}
