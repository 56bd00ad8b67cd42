package com.norneno.domain.di.module

import android.app.Application
import android.content.Context
import com.norneno.data.ws.services.UpdateDataService
import com.norneno.domain.Cart
import com.norneno.domain.cache.FoodItemsCache
import com.norneno.domain.command.AboutCommand
import com.norneno.domain.command.CheckVersionAppCommand
import com.norneno.domain.command.ClientInfoCommand
import com.norneno.domain.command.GetFoodItemsCommand
import com.norneno.domain.command.SettingsCommand
import com.norneno.domain.controller.CommandExecutor
import com.norneno.domain.managers.ChangeVersionManager
import com.norneno.presentation.utils.AppExecutors
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

/**
 * The app-wide objects. CommandExecutor is not provided here: its own constructor is used,
 * unscoped, so each activity and service gets its own (stop() drops only that one's results).
 */
@Module
class AppModule(private val application: Application, private val cart: Cart) {

    /** The one basket of the app: the Cart that Globals created. */
    @Provides
    @Singleton
    fun provideCart(): Cart = cart

    @Provides
    @Singleton
    fun provideContext(): Context = application

    @Provides
    @Singleton
    fun provideAppExecutors(): AppExecutors = AppExecutors()

    @Provides
    @Singleton
    fun provideUpdateDataService(context: Context, commandExecutor: CommandExecutor, appExecutors: AppExecutors): UpdateDataService =
            UpdateDataService(context, commandExecutor, appExecutors)

    @Provides
    @Singleton
    fun provideChangeVersionManager(): ChangeVersionManager = ChangeVersionManager()

    /** Kept for the life of the app, so the last food items survive the screens. */
    @Provides
    @Singleton
    fun provideFoodItemsCache(): FoodItemsCache = FoodItemsCache()

    @Provides
    fun provideGetFoodItemsCommand(context: Context, foodItemsCache: FoodItemsCache): GetFoodItemsCommand =
            GetFoodItemsCommand(context, foodItemsCache)

    @Provides
    fun provideCheckVersionAppCommand(context: Context): CheckVersionAppCommand = CheckVersionAppCommand(context)

    @Provides
    fun provideSettingsCommand(context: Context): SettingsCommand = SettingsCommand(context)

    @Provides
    fun provideClientInfoCommand(context: Context): ClientInfoCommand = ClientInfoCommand(context)

    @Provides
    fun provideAboutCommand(context: Context): AboutCommand = AboutCommand(context)
}
