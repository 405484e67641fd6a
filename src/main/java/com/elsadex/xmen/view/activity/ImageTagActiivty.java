/*
 * Lets the user type an image tag or pick one of their recent tags, and returns the choice to the
 * calling screen as the "value" extra. Recent tags are read from the preferences file and key
 * named userId+"ImageTagActiivty" as one string joined by "<at:>", and written back through
 * LoginAutoUtil under that name. setData splits the string into the list shown, with an extra
 * empty last row that clears the history. Choosing a tag moves it to the front or adds it there,
 * keeping at most ten entries, through appendOrReplace, replace and append.
 */
package com.elsadex.xmen.view.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.util.LoginAutoUtil;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.view.adapter.TagRecordAdapter;
import com.elsadex.xmen.view.viewmanager.ViewManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**图像标签
 *
 */
public class ImageTagActiivty extends MyActivity {
	private static final int ACTIVITY_IMAGE_TAG=9121;
	/**
	 * Every stored tag is followed by this separator, for example "cat<at:>dog<at:>".
	 */
	private static final String spiltString = "<at:>";
	private static final String TAG="ImageTagActiivty";
	private EditText editTag;
	private ListView listView;
	private TagRecordAdapter adapter;
	private SharedPreferences sharedPreferences;
	private String value;
	private List<String> list;
	private String userId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewManager.getInstance().addActivity(ACTIVITY_IMAGE_TAG, this);
		setContentView(R.layout.tag_select);
		initCrotrol();
	}
	
	/**初始化控件
	 * 
	 */
	private void initCrotrol(){
		editTag=(EditText)findViewById(R.id.imageSelectText);
		listView=(ListView)findViewById(R.id.tagSelectList);
		adapter=new TagRecordAdapter(null, this);
		listView.setAdapter(adapter);
		setData();
		listView.setOnItemClickListener(new OnItemClickListView());
		
	}
	private void setData(){
		Map<String, Object> map=LoginInfoManage.getInstance().getUserInfo();
		if(map != null){
			userId=map.get("id")+"";
			sharedPreferences=getSharedPreferences(userId+"ImageTagActiivty", MODE_APPEND);
			// Gives an empty string when no tags have been saved yet.
			value=sharedPreferences.getString(userId+"ImageTagActiivty", "");
			if(value != null && value.length()!=0 && !value.equals("")){
				listView.setVisibility(View.VISIBLE);
				// split drops trailing empty strings, so "cat<at:>dog<at:>" becomes ["cat",
				// "dog"].
				String[] array=value.split(spiltString);
				list=arrayToList(array);
				adapter.setData(list);
				adapter.notifyDataSetChanged();
			}else {
				// With no history, list stays null, and the click handler checks for that.
				listView.setVisibility(View.INVISIBLE);
			}
		}
	}
	private List<String> arrayToList(String[] array){
		List<String> list=new ArrayList<String>();
		if(array==null){
			list=null;
		}else {
			for(int i=0,length=array.length;i<length;i++){
				list.add(array[i]);
			}
			// Adds a blank final row, which the click handler treats as "clear history"; two saved
			// tags give three rows.
			list.add("");
		}
		return list;
	}
	
	
	
	
	/**点击控件
	 * 
	 * @param view 控件
	 */
	public void click(View view){
		if(view != null){
			int key=view.getId();
			switch (key) {
			case R.id.tvCancel:
				String value=editTag.getText().toString();
				// Tags that are empty or only whitespace are refused.
				if(value == null || value.trim().length() == 0){
					Toast.makeText(this, getResources().getString(R.string.input_tag), Toast.LENGTH_SHORT).show();
					return;
				}
				setValue(value);
				break;
			default:
				break;
			}
		}
	}
	
	/**设置跳转
	 * @param value
	 * void
	 */
	private void setValue(String value){
		if(value !=null){
			Intent intent=new Intent();
			Bundle bundle=new Bundle();
			// Tags longer than 15 characters keep their first 14 plus "..."; a 20-character tag
			// becomes 17 characters. This shortened form is both saved and returned.
			if(value.length()>15){
				value=value.substring(0, 14)+"...";
			}
			// Saved before finishing, so the next visit lists this tag first.
			saveTag(value);
			bundle.putString("value", value);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	
	/**保存标签
	 * 
	 */
	private void saveTag(String value){
		if(value !=null){
			LoginAutoUtil.getInstance().saveJson(this, userId+"ImageTagActiivty", appendOrReplace(value));
		}		
	}
	/**添加或替换
	 * @param valueTag
	 * @return value 总标签string
	 */
	private String appendOrReplace(String valueTag){
		String value=null;
		StringBuffer buffer=new StringBuffer();
		if(valueTag==null){
			// this.value is the stored string loaded in setData, or "" after the history was
			// cleared.
			value=this.value;
		}else if(this.value == null || this.value.length()==0 || this.value.equals("")){
			//第一条
			buffer.append(valueTag+spiltString);
			value=buffer.toString();
		}else {
			// Example with stored "a<at:>b<at:>c<at:>": choosing "b" gives "b<at:>a<at:>c<at:>",
			// and choosing "d" gives "d<at:>a<at:>b<at:>c<at:>".
			String[] array=this.value.split(spiltString);
			if(array==null || array.length==0){
				value=buffer.toString();
			}else if(array.length<=10){
				for(int i=0;i<array.length;i++){
					String content=array[i];
					if(content != null){
						if(content.equals(valueTag)){
							return replace(i,array,content);
						}
					}
				}
				return append(valueTag,array);
			}else{
				// When more than ten entries are stored, only the first ten are checked for a
				// match.
				for (int i = 0; i < 10; i++) {
					String content = array[i];
					if(content != null){
						if(content.equals(valueTag)){
							return replace(i,array,content);
						}
					}
				}
				return append(valueTag,array);
			}
		}
		return value;
	}
	
	/**替换此条
	 * @param position
	 * @param array
	 * @param content
	 * @return
	 * String
	 */
	private String replace(int position,String[] array,String content){
		String value=null;
		StringBuffer buffer=new StringBuffer();
		if(array==null || content==null){
			value=buffer.toString();
		}else {
			// The chosen tag goes first, then every other entry in its old order, with its old
			// slot skipped.
			buffer.append(content+spiltString);
			for (int i = 0; i < array.length; i++) {
				if(i != position){
					buffer.append(array[i]+spiltString);
				}
			}
			value=buffer.toString();
		}
		return value;
	}
	
	/**保存十个标签
	 * @return
	 * String
	 */
	private String append(String content,String[] array){
		String value=null;
		StringBuffer buffer=new StringBuffer();
		if(content ==null || array ==null){
			value=buffer.toString();
		}else {
			// The new tag goes first; at most nine older tags follow it, so with ten stored the
			// last one is dropped and the total stays ten.
			buffer.append(content+spiltString);
			if(array.length >= 10){
				for(int i=0;i<9;i++){
					buffer.append(array[i]+spiltString);
				}
			}else {
				for(int i=0;i<array.length;i++){
					buffer.append(array[i]+spiltString);
				}
			}
			value=buffer.toString();
		}
		return value;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ViewManager.getInstance().destoryActivity(ACTIVITY_IMAGE_TAG, this);
	}
	private final class OnItemClickListView implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// Any row but the last returns its tag; the last, blank row clears the saved history.
			if(list != null && list.size()>position && position != list.size()-1){
				String value=list.get(position);
				setValue(value);
			}else if(list != null && list.size()>position && position == list.size()-1){
				boolean isClear=LoginAutoUtil.getInstance().clearRecord(ImageTagActiivty.this, userId+"ImageTagActiivty");
				if(isClear){
					// Resets the cached string so the next saved tag starts a new history.
					ImageTagActiivty.this.value="";
					adapter.setData(null);
					adapter.notifyDataSetChanged();
				}else {
					Toast.makeText(ImageTagActiivty.this, getResources().getString(R.string.clear_failed), Toast.LENGTH_SHORT).show();
				}
			}
		}
		
	}

}
