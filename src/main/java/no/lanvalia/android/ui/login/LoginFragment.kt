/*
 * Common base type for both login form fragments, adding nothing to BaseFragment.
 */
package no.lanvalia.android.ui.login

import no.lanvalia.android.ui.base.BaseFragment

open class LoginFragment : BaseFragment()
