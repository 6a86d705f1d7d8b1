/*
 * Lists one row per initial letter, and each row holds a nested grid backed by an AppGridAdapter
 * for that letter's apps. The letters list copies the keys of sections and is kept sorted. addApp
 * and removeApp update both the map and the list, then trigger a redraw.
 */
package com.baidu.locker.faster;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.locker.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class LetterSectionAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private SortLetterComparator comparator;
	
	private Map<String ,List<AppInfo>> sections;
	private List<String> letters;
	
	private AdapterView.OnItemClickListener itemClickListener;
	
	/**
	 * This constructor leaves every field null, so only the other constructor gives a working
	 * adapter.
	 */
	public LetterSectionAdapter(){
		
	}
	
	public LetterSectionAdapter(Map<String ,List<AppInfo>> sections,Context context,AdapterView.OnItemClickListener itemClickListener){
		this.sections = sections;
		this.context = context;
		this.itemClickListener = itemClickListener;
		this.letters = new ArrayList<String>();
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Only the keys are copied. The per-letter lists stay shared with the caller's map.
		Iterator<Map.Entry<String,List<AppInfo>>> iter = sections.entrySet().iterator();  
		comparator = new SortLetterComparator();
	    
		while (iter.hasNext()) {   
	    	Map.Entry<String,List<AppInfo>> entry = iter.next();
	    	letters.add(entry.getKey());
	    }
		
		// Natural String order puts "#" first, because '#' (0x23) sorts below 'A' (0x41).
		Collections.sort(letters);
	}
	
	@Override
	public int getCount() {
		return letters.size();
	}

	@Override
	public Object getItem(int arg0) {
		return letters.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final LetterSectionHolder holder;
		if (convertView == null) {
			holder = new LetterSectionHolder();
			convertView = inflater.inflate(R.layout.faster_more_app_list_item, null);

			holder.letter = (TextView) convertView.findViewById(R.id.letter_textview);
			holder.grid = (MoreGridView) convertView.findViewById(R.id.more_app_gridview);
			// The holder is stored as the plain tag here, unlike the keyed tags in AppGridAdapter.
			convertView.setTag(holder);
			
		}else {
			holder = (LetterSectionHolder)convertView.getTag();
		}
		
		String letter = letters.get(position);
		if(!TextUtils.isEmpty(letter)){
			holder.letter.setText(letter);
			List<AppInfo> appsInLetter = sections.get(letter);
			if(appsInLetter != null && appsInLetter.size() > 0){
				// A new grid adapter is built on every bind. It wraps the shared section list, so
				// changes made by addApp and removeApp show up the next time the row is bound.
				AppGridAdapter gridAdapter = new AppGridAdapter(context,appsInLetter);
				holder.grid.setAdapter(gridAdapter);
				// All rows share the one click listener passed to the constructor.
				holder.grid.setOnItemClickListener(itemClickListener);
				
			}
		}
		return convertView;
	}
	
	/**
	 * The section is found by working the letter out again from the name, using the same rule as
	 * addApp and groupByInitial. The app's stored sortLetters is not used for this.
	 */
	public void removeApp(AppInfo app){
		String pinyin = CharacterParser.getInstance().toPinyin(app.name);
		String firstLetter = pinyin.substring(0, 1).toUpperCase();
		if(TextUtils.isEmpty(firstLetter) || !firstLetter.matches("[A-Z]")){
			firstLetter = "#";
		}
		
		List<AppInfo> section = sections.get(firstLetter);
		// List.remove(Object) removes the first element that equals the app.
		section.remove(app);
		// Once a section is empty, its key is removed from both sections and letters, so its row
		// disappears.
		if(section.size() == 0){
			sections.remove(firstLetter);
			letters.remove(firstLetter);
		}
		this.notifyDataSetChanged();
	}
	
	public void addApp(AppInfo app){
		String pinyin = CharacterParser.getInstance().toPinyin(app.name);
		String firstLetter = pinyin.substring(0, 1).toUpperCase();
		if(TextUtils.isEmpty(firstLetter) || !firstLetter.matches("[A-Z]")){
			firstLetter = "#";
		}
		// sortLetters is set before sorting, because the comparator reads it.
		app.sortLetters = firstLetter;
		List<AppInfo> section = sections.get(firstLetter);
		if(section == null){
			section = new ArrayList<AppInfo>();
			section.add(app);
			// A new letter is added to the end of the list, then put in place by the sort below.
			letters.add(firstLetter);
			sections.put(firstLetter, section);
		}else{
			section.add(app);
		}
		Collections.sort(section, comparator);
		Collections.sort(letters);
		
		this.notifyDataSetChanged();
	}

	final class LetterSectionHolder {
		TextView letter;
		MoreGridView grid;
		
	}

}
