package com.torritra.feature.dictionary

import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.torritra.feature.onboarding.OnboardingDictionaryLocaleFragment
import com.torritra.feature.onboarding.OnboardingDictionaryLocaleViewModel

/** A tap on a dictionary locale: the screen's view model makes it the locale that meanings are taken in. */
class DictionaryLocaleListener(private val fragment: Fragment) : (String) -> Unit {
    override fun invoke(code: String) {
        when (fragment) {
            is DictionariesLocaleFragment -> fragment.viewModels<DictionariesLocaleViewModel>().value.selectLocale(code)
            is OnboardingDictionaryLocaleFragment -> fragment.viewModels<OnboardingDictionaryLocaleViewModel>().value.selectLocale(code)
        }
    }
}
