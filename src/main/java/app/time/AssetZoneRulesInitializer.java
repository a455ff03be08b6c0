/*
 * Supplies ThreeTenBP time-zone rules from a TZDB file bundled in the app's assets under the given
 * name. initializeProviders opens the asset, builds a provider from it, closes the stream and
 * registers the provider. A missing or unreadable asset becomes an IllegalStateException.
 */
package app.time;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import org.threeten.bp.zone.TzdbZoneRulesProvider;
import org.threeten.bp.zone.ZoneRulesInitializer;
import org.threeten.bp.zone.ZoneRulesProvider;

final class AssetZoneRulesInitializer extends ZoneRulesInitializer
{
    private final Context context;
    private final String name;

    AssetZoneRulesInitializer(Context context, String name)
    {
        this.context = context;
        this.name = name;
    }

    @Override
    protected void initializeProviders()
    {
        InputStream is = null;
        TzdbZoneRulesProvider provider = null;
        try
        {
            is = context.getAssets().open(name);
            provider = new TzdbZoneRulesProvider(is);
        }
        catch (IOException ex)
        {
            throw new IllegalStateException(name + " missing from assets", ex);
        }
        finally
        {
            // The stream is closed whether or not the provider was built, and an error while
            // closing is ignored.
            try
            {
                if (is != null)
                {
                    is.close();
                }
            }
            catch (IOException ignored)
            {
            }
        }
        ZoneRulesProvider.registerProvider(provider);
    }
}
