/*
 * Supplies the dependency graph with a Retrofit-generated BrandsApi implementation, built from
 * whichever Retrofit instance the graph provides.
 */
package zendesk.guidekit.android.internal.di.module

import dagger.Module
import dagger.Provides
import retrofit2.Retrofit
import zendesk.guidekit.android.internal.di.GuideKitScope
import zendesk.guidekit.android.internal.rest.BrandsApi

/**
 * Dagger module that expose functions of [zendesk.guidekit.android.internal.rest.BrandsApi].
 */
@Module
internal class BrandsModule {

    /**
     * Scoped, so each GuideKitScope component reuses one created proxy.
     */
    @GuideKitScope
    @Provides
    fun providesBrandsApi(retrofit: Retrofit): BrandsApi =
        retrofit.create(BrandsApi::class.java)
}
