package syrelix.Diaro;

import android.content.SearchRecentSuggestionsProvider;

/** Keeps the recent search queries that Diaro.onNewIntent saves, and offers them as suggestions. */
public class SearchProvider extends SearchRecentSuggestionsProvider {
  public final static String AUTHORITY = "syrelix.Diaro.SearchProvider";
  public final static int MODE = DATABASE_MODE_QUERIES;

  public SearchProvider() {
    setupSuggestions(AUTHORITY, MODE);
  }
}
