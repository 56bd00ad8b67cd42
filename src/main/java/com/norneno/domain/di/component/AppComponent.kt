/*
 * Dagger generates this interface's implementation from AppModule's providers. Each inject method
 * fills the @Inject fields of the object it is given, so a class with injected fields needs a
 * method here that takes its exact type. Objects that AppModule marks @Singleton are shared across
 * every inject call on the one component. Unscoped ones, such as CommandExecutor and the commands,
 * are created fresh for each injection.
 */
package com.norneno.domain.di.component

import com.norneno.domain.Globals
import com.norneno.domain.di.module.AppModule
import com.norneno.presentation.feature.about.fragment.AboutFragment
import com.norneno.presentation.feature.history.activity.HistoryDetailsActivity
import com.norneno.presentation.feature.locations.activity.LocationActivity
import com.norneno.presentation.feature.locations.activity.LocationListActivity
import com.norneno.presentation.feature.locations.view.LocationView
import com.norneno.presentation.feature.settings.SettingsFragment
import com.norneno.presentation.feature.widget.TimeOrderAppWidget
import com.norneno.presentation.feature.auth.activity.LoginActivity
import com.norneno.presentation.feature.user.profile.UserFragment
import com.norneno.presentation.feature.main.activity.MainActivity
import com.norneno.presentation.feature.main.fragment.MainFragment
import com.norneno.presentation.feature.developerSettings.DeveloperSettingsActivity
import com.norneno.presentation.feature.menu.fragment.MenuFragment
import com.norneno.presentation.feature.modifiers.activity.ModifiersActivity
import com.norneno.presentation.feature.basket.fragment.BasketFragment
import com.norneno.presentation.feature.personalinfo.activity.PersonalInfoActivity
import com.norneno.presentation.feature.webpayment.activity.WebPaymentActivity
import com.norneno.presentation.feature.bonus.activity.BonusesActivity
import com.norneno.presentation.feature.address.activity.AddressListActivity
import com.norneno.presentation.feature.address.activity.AddressDetailsActivity
import dagger.Component
import javax.inject.Singleton

/**
 * The app-wide container, built once by Globals. Each class that injects itself has its own
 * inject method here.
 */
@Singleton
@Component(modules = [AppModule::class])
interface AppComponent {

    /**
     * Globals gets its fields from the same component as every screen, so it shares their
     * singletons.
     */
    fun inject(globals: Globals)

    fun inject(activity: HistoryDetailsActivity)

    fun inject(activity: LocationActivity)

    fun inject(activity: LocationListActivity)

    /**
     * Members injection works on any class, here a view. Dagger never creates these objects, so
     * each one must call its method itself.
     */
    fun inject(view: LocationView)

    /**
     * Any singleton the widget injects is the same instance that the activities see.
     */
    fun inject(widget: TimeOrderAppWidget)

    fun inject(fragment: AboutFragment)

    fun inject(fragment: SettingsFragment)

    fun inject(activity: LoginActivity)

    fun inject(fragment: UserFragment)

    fun inject(activity: MainActivity)

    fun inject(fragment: MainFragment)

    fun inject(activity: DeveloperSettingsActivity)

    fun inject(fragment: MenuFragment)

    fun inject(activity: ModifiersActivity)

    fun inject(fragment: BasketFragment)

    fun inject(activity: PersonalInfoActivity)

    fun inject(activity: WebPaymentActivity)

    fun inject(activity: BonusesActivity)

    fun inject(activity: AddressListActivity)

    /**
     * A subclass passed here gets only the fields declared in AddressDetailsActivity and its
     * supertypes, not its own.
     */
    fun inject(activity: AddressDetailsActivity)
}
