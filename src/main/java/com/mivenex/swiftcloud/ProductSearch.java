/*
 * Shows a paged product search and lets the user narrow it with filters in a right-hand sliding
 * menu. reloadProducts starts a ProductSearchTask on a background thread. On each
 * "com.swiftcloud.productsearch" broadcast, productSearchReceiver reads the application's stored
 * search result, appends that page to the list, sorts it and asks for the next page. Filter data
 * comes from the CountFilters and DisplayFilters service calls, which report back through
 * onSuccess; the first DisplayFilters reply builds the sliding menu and starts the first product
 * load. currentPage, filters, appliedFilterCount and pendingScrollPosition are shared by the
 * receivers, the menu buttons and onActivityResult.
 */
package com.mivenex.swiftcloud;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivenex.profast.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unnamed.FilterListAdapter;
import unnamed.ProductListAdapter;
import unnamed.ServiceTask;
import unnamed.ApiResponseListener;
import unnamed.ProductSearchTask;
import unnamed.FilterItem;
import unnamed.FilterCountResponse;
import unnamed.SearchResult;
import unnamed.Product;
import unnamed.SelectedOption;
import unnamed.MessageDialog;
import unnamed.DialogCallback;
import unnamed.ReorderPromptProvider;
import unnamed.FontManager;
import unnamed.EndlessScrollListener;
import unnamed.LoadingDialog;
import unnamed.FieldBinder;
import unnamed.MessageBuilder;

/**
 * Implements ApiResponseListener so the CountFilters and DisplayFilters replies arrive in
 * onSuccess and onError. Implements DialogCallback, whose handlers here do nothing.
 */
public class ProductSearch extends Activity implements ApiResponseListener, DialogCallback {
	private TextView browseLabel, headerCompany, noDataText, basketCount;
	private Activity activity;
	private Button resetButton, doneButton;
	private ArrayList<FilterItem> filters;
	private LoadingDialog progressDialog;
	private ListView productList, filterList;
	private RelativeLayout homeLayout, basketLayout, headerLayout, rightMenuHeader, filterContainer;
	private ProductListAdapter productAdapter;
	private TextView filtersText, filterTitle, emptyText;
	/**
	 * appliedFilterCount is the number of filters with at least one selected value. currentPage is
	 * 0 only before the first request; reloadProducts increments it before each request, so the
	 * first page sent is 1. pageSize is sent as the page-size string "15".
	 */
	private int appliedFilterCount = 0, headerHeight, headerWidth, currentPage = 0, pageSize = 15;
	private SlidingMenu slidingMenu;
	private FilterListAdapter filterAdapter;
	/**
	 * These "" defaults are replaced in initViews by intent extras. An extra that is missing
	 * leaves its field null.
	 */
	private String searchQuery = "", category = "", subCategory = "", subCategory2 = "", subCategory3 = "", priceRange = "", brand = "", supplierId = "", companyId = "", accountRef = "", basketSupplierId = "", headerText;
	private String userId;
	private ArrayList<String> categoryList = new ArrayList<String>();
	private IntentFilter menuFilter = new IntentFilter(), productSearchFilter = new IntentFilter();
	private String lastResult = "";
	/**
	 * -1 means no scroll is pending. Result 223 sets it to the row to return to, and it is reset
	 * once enough rows are loaded to select that row.
	 */
	private int pendingScrollPosition = -1;
	/**
	 * Maps label ids to the views whose text FieldBinder.applyLabels may replace.
	 */
	private HashMap<String, View> labelViews = new HashMap<>();
	private ArrayList<SelectedOption> selectedOptions;
	private View footerView;

	/**
	 * Registered for both the menu and the search actions. For either action, a stored result that
	 * carries a message stops the progress and removes the loading footer; the dialog appears only
	 * for the first page. Only the menu action then closes the screen.
	 */
	private BroadcastReceiver menuReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			SearchResult result = SwiftCloudApplication.getInstance().getSearchResult();
			Log.e("mBroadcastReceiver", "mBroadcastReceiver called");
			if (result != null) {
				// Messages of 0 to 2 characters count as no message. For example, "OK" shows
				// nothing, but "None" does.
				if (result.getMessage() != null && result.getMessage().length() > 2) {
					hideProgress();
					removeLoadingFooter();
					// currentPage is 1 only while the first page is loading, so messages that come
					// with later pages are not shown.
					if (currentPage == 1) new MessageDialog(activity, result.getTitle(), result.getMessage(), result.getButtonText(), "", "", new DialogCallback() {

						@Override
						public void onPositiveClick(String tag, String message) {}

						@Override
						public void onNegativeClick(String tag, String message) {}
					});
				}
			}

			if (intent.getAction().equalsIgnoreCase("com.swiftcloud.menu")) {
				try {
					ProductSearch.this.finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	};

	/**
	 * Merges each returned page into the product list and then chains the request for the
	 * following page. An empty page ends the chain.
	 */
	private BroadcastReceiver productSearchReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equalsIgnoreCase("com.swiftcloud.productsearch")) {
				hideProgress();
				Log.e("productSearchReceiver", "productSearchReceiver called");
				SearchResult result = SwiftCloudApplication.getInstance().getSearchResult();
				if (result != null) {
					// Keeps the message of the most recent result, which may be null.
					lastResult = result.getMessage();
					ArrayList<Product> products = result.getProducts();

					if (result != null) {
						if (result.getMessage() != null && result.getMessage().length() > 2) {
							if (currentPage == 1) new MessageDialog(activity, result.getTitle(), result.getMessage(), result.getButtonText(), "", "", new DialogCallback() {

								@Override
								public void onPositiveClick(String tag, String message) {}

								@Override
								public void onNegativeClick(String tag, String message) {}
							});
						}
					}

					// Runs the merge when rows already exist or this page brought rows. When
					// neither holds, the search found nothing at all.
					if ((productAdapter != null && productAdapter.getProducts().size() > 0) || (products != null && products.size() > 0)) {
						ArrayList<Product> newProducts;
						// Without an adapter a fresh list is built and handed to setupProductList.
						// With one, the page is appended to the list the adapter returns, and the
						// adapter is notified.
						if (productAdapter == null) {
							newProducts = new ArrayList<Product>();
						} else {
							newProducts = productAdapter.getProducts();
						}

						if (products != null && products.size() > 0) {
							for (Product product : products)
								newProducts.add(product);

							// Sorts the whole merged list by Product's natural ordering, not just
							// the new page, so rows from an earlier page can move below new ones.
							Collections.sort(newProducts);
							if (productAdapter != null) {
								productAdapter.notifyDataSetChanged();
							} else {
								try {
									// On the first page, the footer is added only when the total
									// count is larger than what this page returned, so more pages
									// follow. If the total cannot be parsed, it is not added.
									if (Integer.parseInt(result.getTotalCount()) > result.getProducts().size()) {
										setupProductList(newProducts, true);
									} else {
										setupProductList(newProducts, false);
									}
								} catch (Throwable e) {
									e.printStackTrace();
									setupProductList(newProducts, false);
								}
							}

							// Jumps back to a row remembered from result 223 once it is loaded;
							// until then the progress stays visible. For example, position 40 with
							// 15 rows per page waits for the third page (45 rows) before
							// setSelection runs.
							if (pendingScrollPosition != -1) {
								showProgress();
								if (pendingScrollPosition < productAdapter.getCount()) {
									productList.setSelection(pendingScrollPosition);
									pendingScrollPosition = -1;
									hideProgress();
								}
							}
							// Requests the next page straight away after every non-empty page, so
							// loading continues until a page comes back empty. Scrolling does not
							// drive it, because onLoadMore is empty.
							reloadProducts(false);

						} else {
							// A page with no products after earlier pages marks the end, so the
							// loading footer is taken away and no further request is made.
							removeLoadingFooter();
						}

					} else {
						// With no products and no filters applied, the screen closes with
						// RESULT_OK.
						if (filters != null && appliedFilterCount < 1) {
							ProductSearch.this.setResult(RESULT_OK);
							finish();
						}
					}

				}
			}

		}

	};

	/**
	 * Passed to every ProductListAdapter. A basket change refreshes the badge, and a favourite
	 * result (also forwarded from result 110) refreshes that SKU in the adapter's options helper.
	 * This needs productAdapter to be non-null.
	 */
	ReorderPromptProvider productListener = new ReorderPromptProvider() {

		@Override
		public void onBasketChanged() {
			updateBasketCount();
		}

		@Override
		public void onFavouriteResult(String sku) {
			productAdapter.getOptionsHelper().refreshFavourite(sku);
		}
	};

	/**
	 * Sets both sides to the application's header height so the home and basket buttons are
	 * square. The view must already have RelativeLayout.LayoutParams or the cast fails.
	 */
	private void setSquareSize(RelativeLayout view) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		params.height = SwiftCloudApplication.getInstance().getHeaderHeight();
		params.width = SwiftCloudApplication.getInstance().getHeaderHeight();
		view.setLayoutParams(params);
	}

	/**
	 * Builds a new adapter over the given list in "Browse" mode. Only the first page goes through
	 * here; later pages are appended in productSearchReceiver.
	 */
	private void setupProductList(ArrayList<Product> products, boolean addFooter) {
		Log.e("setupProductList", "setupProductList called");
		productAdapter = new ProductListAdapter(activity, products, "Browse", productListener);
		// The footer needs both more than 5 rows and addFooter. For example, 15 rows with a total
		// of "40" gets a footer, while 4 rows with a total of "40" does not. It is added before
		// setAdapter, which older Android versions require for footer views.
		if (products.size() > 5 && addFooter) {
			addLoadingFooter();
		}
		productList.setAdapter(productAdapter);
		if (pendingScrollPosition != -1) {
			showProgress();
			if (pendingScrollPosition < productAdapter.getCount()) {
				productList.setSelection(pendingScrollPosition);
				pendingScrollPosition = -1;
				hideProgress();
			}
		}
		// This listener only updates the header label; it does not trigger paging.
		productList.setOnScrollListener(infiniteScrollListener);
	}

	/**
	 * Runs once from onCreate. It sets activity, which onResume and onDestroy use as the sign that
	 * setup happened. It registers the receivers, binds the views, reads the search parameters
	 * from the intent, and then starts either the filter-count flow or a direct product load.
	 */
	private void initViews() {
		activity = ProductSearch.this;
		progressDialog = new LoadingDialog(activity);
		// The receivers are registered here and unregistered in onDestroy. productSearchReceiver
		// is registered again on result 223.
		productSearchFilter.addAction("com.swiftcloud.productsearch");
		menuFilter.addAction("com.swiftcloud.menu");
		menuFilter.addAction("com.swiftcloud.search");
		registerReceiver(menuReceiver, menuFilter);

		registerReceiver(productSearchReceiver, productSearchFilter);

		browseLabel = (TextView) findViewById(R.id.txtBrowse);
		headerCompany = (TextView) findViewById(R.id.txtHeaderCompany);
		noDataText = (TextView) findViewById(R.id.txtNoDataFound);
		basketCount = (TextView) findViewById(R.id.txtBasket);
		productList = (ListView) findViewById(R.id.listProducts);
		homeLayout = (RelativeLayout) findViewById(R.id.relHome);
		basketLayout = (RelativeLayout) findViewById(R.id.relBasketCount);
		headerLayout = (RelativeLayout) findViewById(R.id.relHeader);
		filtersText = (TextView) findViewById(R.id.txtFilters);
		filterContainer = (RelativeLayout) findViewById(R.id.rl_filtercontainer);

		filtersText.setTypeface(FontManager.getInstance().getTypeface());
		browseLabel.setTypeface(FontManager.getInstance().getTypeface());
		headerCompany.setTypeface(FontManager.getInstance().getTypeface());
		noDataText.setTypeface(FontManager.getInstance().getTypeface());
		basketCount.setTypeface(FontManager.getInstance().getTypeface());
		// userId is sent with every product and filter request.
		userId = SwiftCloudApplication.getInstance().getCurrentUserId();

		headerLayout.setBackgroundColor(Color.parseColor(SwiftCloudApplication.getInstance().getThemeColor()));

		Intent intent = getIntent();
		// These extra keys must match the ones the starting screen uses, spelled exactly as
		// written.
		searchQuery = intent.getStringExtra("serach");
		category = intent.getStringExtra("cat");
		subCategory = intent.getStringExtra("subcat");
		subCategory2 = intent.getStringExtra("subcat2");
		subCategory3 = intent.getStringExtra("subcat3");
		priceRange = intent.getStringExtra("range");
		brand = intent.getStringExtra("brand");
		supplierId = intent.getStringExtra("suppID");
		companyId = intent.getStringExtra("cmpID");
		accountRef = intent.getStringExtra("accountRef");
		basketSupplierId = intent.getStringExtra("bSuppId");
		// Can be null when the extra is absent. It is sent only when the category-list setting is
		// "Y".
		categoryList = intent.getStringArrayListExtra("categoryList");

		setSquareSize(homeLayout);
		setSquareSize(basketLayout);

		// When the count-filters setting is "Y", products are not loaded here. The flow goes
		// CountFilters, then DisplayFilters, then reloadProducts in onSuccess.
		if (!TextUtils.isEmpty(SwiftCloudApplication.getInstance().settings.getCountFiltersFlag()) && SwiftCloudApplication.getInstance().settings.getCountFiltersFlag().equalsIgnoreCase("Y") && appliedFilterCount < 1) {
			requestFilterCount();
		} else {
			reloadProducts(true);
		}

		// Keys are label ids from the label configuration. Labels are applied only when the
		// custom-labels setting is "Y" and labels have been loaded.
		labelViews.put("501", filterTitle);
		labelViews.put("637", doneButton);
		labelViews.put("638", resetButton);
		labelViews.put("507", browseLabel);
		if (!TextUtils.isEmpty(SwiftCloudApplication.getInstance().settings.getCustomLabelsFlag()) && SwiftCloudApplication.getInstance().settings.getCustomLabelsFlag().equalsIgnoreCase("Y")) {
			if (SwiftCloudApplication.getInstance().getLabelConfig().getLabels() != null) {
				FieldBinder.applyLabels(labelViews, SwiftCloudApplication.getInstance().getLabelConfig().getLabels());
			}
		}

	}

	/**
	 * Called once, from the first DisplayFilters reply, while slidingMenu is still null. It builds
	 * the right-hand menu, wires the filter list, the Done and Reset buttons and the header
	 * clicks, and matches the menu header to the screen header. Any exception is logged, and the
	 * steps after it stay unwired.
	 */
	private void setupSlidingMenu() {
		try {
			slidingMenu = new SlidingMenu(ProductSearch.this);
			slidingMenu.setMode(SlidingMenu.RIGHT);
			slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			slidingMenu.setShadowWidthRes(R.dimen.shadow_width_search);
			slidingMenu.setShadowDrawable(R.drawable.shadow);
			slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
			slidingMenu.setFadeDegree(0.35f);
			slidingMenu.attachToActivity(ProductSearch.this, SlidingMenu.SLIDING_CONTENT);
			slidingMenu.setMenu(R.layout.right_menu_layout);

			slidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {

				@Override
				public void onOpened() {
				}
			});
			slidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {

				@Override
				public void onClosed() {
					FieldBinder.hideKeyboard(ProductSearch.this);
				}
			});

			if (slidingMenu != null) {
				filterList = (ListView) slidingMenu.findViewById(R.id.list_filterNames);
				emptyText = (TextView) slidingMenu.findViewById(R.id.txtEmpty);
				filterTitle = (TextView) slidingMenu.findViewById(R.id.txtFilterTitle);
				rightMenuHeader = (RelativeLayout) slidingMenu.findViewById(R.id.relRightMenuHeader);
				doneButton = (Button) slidingMenu.findViewById(R.id.btn_filterDone);
				resetButton = (Button) slidingMenu.findViewById(R.id.btn_filterReset);

				rightMenuHeader.setBackgroundColor(getResources().getColor(R.color.filter_header));

				// The adapter starts with the current filters list; later replies pass the list
				// again through setFilters.
				filterAdapter = new FilterListAdapter(activity, filters);
				filterList.setAdapter(filterAdapter);
				filterList.setEmptyView(emptyText);

				filterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						try {
							// Opens the options screen only when the filter has options and they
							// are not a single empty entry. For example, [""] does nothing, while
							// ["Red"] opens it. Request code 222 routes the choice back to
							// onActivityResult.
							if (filters.get(position).getOptions() != null && filters.get(position).getOptions().size() > 0 && !(filters.get(position).getOptions().size() == 1 && TextUtils.isEmpty(filters.get(position).getOptions().get(0)))) {
								Intent intent = new Intent(activity, FilterOptionsList.class);
								intent.putExtra("title", filters.get(position));
								startActivityForResult(intent, 222);
							}
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				});
			}

			headerCompany.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					slidingMenu.showMenu(true);
				}
			});

			filterContainer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (slidingMenu != null) {
						slidingMenu.showMenu(true);
					}
				}
			});

			// Done reloads from page 1 with the current selections and then closes the menu.
			doneButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					reloadProducts(true);
					slidingMenu.toggle();
				}
			});

			// Reset clears the count, the label and the filters list, then asks for fresh filters.
			// Products are not reloaded until Done is pressed.
			resetButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					appliedFilterCount = 0;
					filtersText.setText(SwiftCloudApplication.getInstance().settings.getFiltersLabel());
					filters.clear();
					requestDisplayFilters();
				}
			});

			// Waits for layout so the header has a measured size, then gives the menu header the
			// same height. The listener removes itself first so this runs once, and returning true
			// lets the frame draw.
			headerLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

				@Override
				public boolean onPreDraw() {
					headerLayout.getViewTreeObserver().removeOnPreDrawListener(this);
					headerHeight = headerLayout.getMeasuredHeight();
					headerWidth = headerLayout.getMeasuredWidth();

					Log.e("MainMenu", "Height: " + headerHeight);

					if (slidingMenu != null && rightMenuHeader != null) {
						Log.e("MainMenu", "relLeftMenuHeader is not null");
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, headerHeight);
						params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						rightMenuHeader.setLayoutParams(params);
					}

					return true;
				}
			});
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * onLoadMore is empty. onScrolled shows the company of the first visible product in the header
	 * and keeps it in headerText.
	 */
	EndlessScrollListener infiniteScrollListener = new EndlessScrollListener(1) {

		@Override
		public void onLoadMore(int pageNumber, int totalItemsCount) {}

		@Override
		public void onScrolled(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			Log.e("mInfiniteScrollListener", "visibleItemCount-->" + visibleItemCount);
			Log.e("mInfiniteScrollListener", "totalItemCount-->" + totalItemCount);

			if (productAdapter != null) {
				ArrayList<Product> products = productAdapter.getProducts();
				// The size check skips indexes past the product list, such as the footer row.
				if (products != null && products.size() > firstVisibleItem) {
					headerCompany.setVisibility(View.VISIBLE);
					headerText = products.get(firstVisibleItem).getCompanyName();
					headerCompany.setText(products.get(firstVisibleItem).getCompanyName());
				}
			}

		}
	};

	/**
	 * Hides the badge when the count is null or "0". Otherwise it shows the count and tints the
	 * background when a badge colour is set. A background that is not a GradientDrawable, or a
	 * colour that cannot be parsed, is caught and logged.
	 */
	private void updateBasketCount() {
		String count = SwiftCloudApplication.getInstance().getBasketCount();
		if (count != null && !count.equalsIgnoreCase("0")) {
			basketCount.setVisibility(View.VISIBLE);
			basketCount.setText(count);
			try {
				if (SwiftCloudApplication.getInstance().badgeColor != null && !TextUtils.isEmpty(SwiftCloudApplication.getInstance().badgeColor)) {
					((GradientDrawable) basketCount.getBackground()).setColor(Color.parseColor(SwiftCloudApplication.getInstance().badgeColor));
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		} else {
			basketCount.setVisibility(View.GONE);
		}
	}

	@SuppressLint("InflateParams")
	private void addLoadingFooter() {
		// Adds at most one footer and keeps it in footerView, which removeLoadingFooter needs.
		if (productList.getFooterViewsCount() == 0) {
			footerView = LayoutInflater.from(activity).inflate(R.layout.product_search_footer, null);
			TextView loadingText = (TextView) footerView.findViewById(R.id.txtLoading);
			loadingText.setTypeface(FontManager.getInstance().getTypeface());
			productList.addFooterView(footerView);
		}
	}

	private void removeLoadingFooter() {
		// Guards productList because the menu receiver can call this. It removes only the footer
		// stored in footerView.
		if (productList != null && productList.getFooterViewsCount() != 0) {
			productList.removeFooterView(footerView);
		}
	}

	private void showProgress() {
		// Show and hide both check the dialog's state, so callers can call them repeatedly without
		// stacking or double-dismissing.
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	private void hideProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.productsearch);

		// If isReady fails, initViews never runs and the receivers are never registered, so
		// onResume and onDestroy leave the views and receivers alone.
		if (FieldBinder.isReady(this)) initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A non-null activity means initViews ran, so both receivers were registered.
		if (activity != null) {
			unregisterReceiver(menuReceiver);
			unregisterProductSearchReceiver();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (activity != null) updateBasketCount();
	}

	/**
	 * With forceLoad true, it shows progress, resets to page 1 and clears the adapter; with false,
	 * it fetches the next page. For example, true sends page "1", and the next false call sends
	 * "2". Filters are sent only when appliedFilterCount > 0, and categoryList only when the
	 * category-list setting is "Y", which gives four request shapes.
	 */
	public void reloadProducts(boolean forceLoad) {
		if (forceLoad) {
			showProgress();
			currentPage = 0;
		}
		ProductSearchTask task;
		if (forceLoad && productAdapter != null) {
			productAdapter.clear();
		}

		currentPage = currentPage + 1;

		if (appliedFilterCount > 0) {
			if (!TextUtils.isEmpty(SwiftCloudApplication.getInstance().settings.getCategoryListFlag()) && SwiftCloudApplication.getInstance().settings.getCategoryListFlag().equalsIgnoreCase("Y")) {
				task = new ProductSearchTask(activity, userId, String.valueOf(currentPage), String.valueOf(pageSize), searchQuery, supplierId, category, subCategory, subCategory2, subCategory3, priceRange, brand, companyId, accountRef, basketSupplierId, filters, categoryList);
			} else {
				task = new ProductSearchTask(activity, userId, String.valueOf(currentPage), String.valueOf(pageSize), searchQuery, supplierId, category, subCategory, subCategory2, subCategory3, priceRange, brand, companyId, accountRef, basketSupplierId, filters, null);
			}
		} else {
			if (!TextUtils.isEmpty(SwiftCloudApplication.getInstance().settings.getCategoryListFlag()) && SwiftCloudApplication.getInstance().settings.getCategoryListFlag().equalsIgnoreCase("Y")) {
				task = new ProductSearchTask(activity, userId, String.valueOf(currentPage), String.valueOf(pageSize), searchQuery, supplierId, category, subCategory, subCategory2, subCategory3, priceRange, brand, companyId, accountRef, basketSupplierId, null, categoryList);
			} else {
				task = new ProductSearchTask(activity, userId, String.valueOf(currentPage), String.valueOf(pageSize), searchQuery, supplierId, category, subCategory, subCategory2, subCategory3, priceRange, brand, companyId, accountRef, basketSupplierId, null, null);
			}

		}

		// The task runs on its own thread; its results come back through productSearchReceiver,
		// not through a return value.
		new Thread(task).start();
	}

	public void unregisterProductSearchReceiver() {
		try {
			// unregisterReceiver throws if the receiver is not registered; that is caught and
			// logged here.
			unregisterReceiver(productSearchReceiver);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSuccess(String tag, Object result, ArrayList<?> list) {
		// When filters are available, the header and filter label are shown and DisplayFilters is
		// requested, which later loads products. Otherwise products load at once and the filter
		// views are hidden.
		if (tag.equals("CountFilters")) {
			try {
				hideProgress();
				if (result != null) {
					FilterCountResponse response = (FilterCountResponse) result;
					if (!TextUtils.isEmpty(response.getFiltersAvailable()) && response.getFiltersAvailable().equalsIgnoreCase("Y")) {
						headerCompany.setVisibility(View.VISIBLE);
						filtersText.setVisibility(View.VISIBLE);
						headerCompany.setText(headerText);
						filtersText.setText(SwiftCloudApplication.getInstance().settings.getFiltersLabel());
						requestDisplayFilters();
					} else {
						reloadProducts(true);
						headerCompany.setVisibility(View.GONE);
						filtersText.setVisibility(View.GONE);
					}

				}
			} catch (Throwable e) {
				e.printStackTrace();
			}

		} else if (tag.equals("DisplayFilters")) {
			hideProgress();
			if (list != null && list.size() > 0) {
				// Carries earlier selections onto the new items whose names match, ignoring case.
				// For example, old "Colour" = Red marks the new "colour" item Red. The filters
				// list is then refilled in place with the new items.
				if (filters != null && filters.size() > 0) {
					for (int i = 0; i < filters.size(); i++) {
						for (int j = 0; j < list.size(); j++) {
							if (filters.get(i).getName().equalsIgnoreCase(((FilterItem) list.get(j)).getName())) {
								((FilterItem) list.get(j)).setSelectedValues(filters.get(i).getSelectedValues());
								((FilterItem) list.get(j)).setSelectedText(filters.get(i).getSelectedText());
							}
						}
					}
					filters.clear();
					filters.addAll((Collection<? extends FilterItem>) list);
				} else {
					// On the first reply, filters becomes the reply list itself.
					filters = (ArrayList<FilterItem>) list;
				}

				Log.e("MODULE_DISPLAYFILTERS", "displayFilterList.size()-->" + filters.size());
				filtersText.setVisibility(View.VISIBLE);
				filtersText.setText(appliedFilterCount > 0 ? SwiftCloudApplication.getInstance().settings.getFiltersLabel() + " (" + appliedFilterCount + ")" : SwiftCloudApplication.getInstance().settings.getFiltersLabel());
				// The first reply builds the menu and loads page 1. Later replies refresh the
				// adapter already in the menu.
				if (slidingMenu == null) {
					setupSlidingMenu();
					reloadProducts(true);
				} else if (slidingMenu != null && filterList != null) {
					filterAdapter.setFilters(filters);

				}
			}
		}
	}

	/**
	 * Asks whether filters exist for this search, sending no filter selections. The reply arrives
	 * in onSuccess under the "CountFilters" tag.
	 */
	public void requestFilterCount() {
		try {
			showProgress();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("p_module", "CountFilters"));
			nameValuePairs.add(new BasicNameValuePair("p_usr_id", userId));
			nameValuePairs.add(new BasicNameValuePair("p_msg", MessageBuilder.build(searchQuery, basketSupplierId, category, subCategory, subCategory2, subCategory3, priceRange, brand, String.valueOf(currentPage), String.valueOf(pageSize), companyId, accountRef, basketSupplierId, null, categoryList)));
			new ServiceTask(activity, nameValuePairs, "CountFilters").execute();
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sends the current selections so the reply reflects them. The reply arrives in onSuccess
	 * under "DisplayFilters", and the progress shown here is hidden there.
	 */
	public void requestDisplayFilters() {
		try {
			showProgress();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("p_module", "DisplayFilters"));
			nameValuePairs.add(new BasicNameValuePair("p_usr_id", userId));
			nameValuePairs.add(new BasicNameValuePair("p_msg", MessageBuilder.build(searchQuery, basketSupplierId, category, subCategory, subCategory2, subCategory3, priceRange, brand, String.valueOf(currentPage), String.valueOf(pageSize), companyId, accountRef, basketSupplierId, filters, categoryList)));
			new ServiceTask(activity, nameValuePairs, "DisplayFilters").execute();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onError(String module, Exception error) {
		// Only hides the progress; there is no retry or message.
		hideProgress();
	}

	@Override
	public void onNegativeClick(String tag, String message) {}

	@Override
	public void onPositiveClick(String tag, String message) {}

	/**
	 * Handles clicks by view id: the basket opens the Basket screen with a slide animation, and
	 * home goes back.
	 */
	public void click(View view) {
		switch (view.getId()) {
			case R.id.relBasketCount:
				startActivity(new Intent(activity, Basket.class));
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
				break;

			case R.id.relHome:
				onBackPressed();
				break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Refreshes the badge after every returning screen, whatever the request code.
		updateBasketCount();
		switch (requestCode) {
			case 110:
				if (resultCode == RESULT_OK) {
					// data must be non-null here, because it is read without a check.
					String sku = data.getStringExtra("result");
					productListener.onFavouriteResult(sku);
				}
				break;

			// Applies one chosen product option. Options before the matching name are kept; the
			// match gets the new value (or null for "No Selection") and the loop stops; options
			// after it are reset. For example, [Size, Colour, Fit] with Colour=Blue resets Fit.
			// When no name matches, nothing is reset.
			case 220:
				if (resultCode == RESULT_OK) {

					SelectedOption selectedOption = (SelectedOption) data.getSerializableExtra("selected_option");
					// Takes the list from the adapter on first use and reuses it afterwards.
					if (selectedOptions == null) selectedOptions = productAdapter.getOptionsHelper().getSelectedOptions();
					ArrayList<SelectedOption> tempList = new ArrayList<>();
					if (selectedOption != null) {

						for (int i = 0; i < selectedOptions.size(); i++) {
							if (!selectedOptions.get(i).getName().equalsIgnoreCase(selectedOption.getName())) {
								tempList.add(selectedOptions.get(i));
							} else {
								if (selectedOption.getValue().equalsIgnoreCase("No Selection")) {
									selectedOptions.get(i).setValue(null);
								} else {
									selectedOptions.get(i).setValue(selectedOption.getValue());
								}
								selectedOptions.get(i).setSelected(false);
								tempList.add(selectedOptions.get(i));
								break;
							}
						}

						for (int i = tempList.size(); i < selectedOptions.size(); i++) {
							selectedOptions.get(i).setValue(null);
							selectedOptions.get(i).setSelected(false);
						}

						productAdapter.getOptionsHelper().setSelectedOptions(selectedOptions);
					}
				}
				break;

			case 222:
				if (resultCode == RESULT_OK) {
					FilterItem selectedFilter = (FilterItem) data.getSerializableExtra("selected_filter");
					if (selectedFilter != null) {
						for (int i = 0; i < filters.size(); i++) {
							if (filters.get(i).getName().equalsIgnoreCase(selectedFilter.getName())) {
								filters.get(i).setSelectedValues(selectedFilter.getSelectedValues());
								// When the selection includes the "all" option, the label becomes
								// that option and the loop stops; the values themselves are still
								// stored.
								if (selectedFilter.getSelectedValues().contains(SwiftCloudApplication.getInstance().settings.getAllOption())) {
									filters.get(i).setSelectedText(SwiftCloudApplication.getInstance().settings.getAllOption());
									break;
								}
								if (selectedFilter.getSelectedValues() != null && !selectedFilter.getSelectedValues().isEmpty()) {
									StringBuilder builder = new StringBuilder();
									// Joins the values with commas, for example ["S","M","L"]
									// gives "S,M,L". The text is set on every pass, so the last
									// pass leaves the full string.
									for (int j = 0; j < selectedFilter.getSelectedValues().size(); j++) {
										builder.append(j != selectedFilter.getSelectedValues().size() - 1 ? selectedFilter.getSelectedValues().get(j) + "," : selectedFilter.getSelectedValues().get(j));
										filters.get(i).setSelectedText(builder.toString());
									}
									break;
								} else {
									filters.get(i).setSelectedText(null);
								}
							}
						}

						filterAdapter.setFilters(filters);
						// Recounts filters with any selected value. For example, a label of
						// "Filters" and two active filters shows "Filters (2)".
						appliedFilterCount = 0;
						for (int i = 0; i < filters.size(); i++) {
							if (!(filters.get(i).getSelectedValues() == null) && filters.get(i).getSelectedValues().size() > 0) {
								appliedFilterCount++;
							}
						}
						filtersText.setText(appliedFilterCount > 0 ? SwiftCloudApplication.getInstance().settings.getFiltersLabel() + " (" + appliedFilterCount + ")" : SwiftCloudApplication.getInstance().settings.getFiltersLabel());
						// Refreshes the filter list only; products reload when Done is pressed.
						requestDisplayFilters();

					}
				}
				break;
		}

		// Restarts the search after the returning screen. It clears the list, pauses the main
		// thread for 200 ms, and repeats the same count-or-load choice as initViews. It registers
		// the receiver again and remembers itemPosition (0 when absent). Results are received on
		// the main thread after this returns, so pendingScrollPosition is set in time for them.
		if (requestCode == 223) {
			if (resultCode == RESULT_OK) {
				try {
					productAdapter.clear();
					productAdapter.notifyDataSetChanged();
					Thread.sleep(200);
					currentPage = 0;
					if (!TextUtils.isEmpty(SwiftCloudApplication.getInstance().settings.getCountFiltersFlag()) && SwiftCloudApplication.getInstance().settings.getCountFiltersFlag().equalsIgnoreCase("Y") && appliedFilterCount < 1) {
						requestFilterCount();
					} else {
						reloadProducts(true);
					}
					registerReceiver(productSearchReceiver, productSearchFilter);
					if (data != null) {
						int pos = data.getIntExtra("itemPosition", 0);
						Log.e("Utils.STOCKCHECK_SCREEN", "itemPosition -->" + pos);
						pendingScrollPosition = pos;
					}
					Log.e("Utils.STOCKCHECK_SCREEN", "searchCurrentPage -->" + currentPage);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}


		if (requestCode == 111) {
			// Each missing precondition returns early; otherwise the image of the product with
			// that SKU is refreshed.
			if (resultCode != RESULT_OK) return;
			if (data == null) return;
			if (!data.hasExtra("sku")) return;
			if (productAdapter == null) return;
			productAdapter.updateProductImage(data.getStringExtra("sku"));
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Plays the reverse of the slide used when opening the basket.
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}
}
