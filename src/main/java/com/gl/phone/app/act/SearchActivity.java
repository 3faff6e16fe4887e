/*
 * Lets the user type a keyword or pick a past one, and opens ProductListActivity with it as the
 * keyword extra. Past keywords live in SPUtils under searchHistory as a JSON string array, newest
 * first; a search moves its keyword to the front and rewrites the whole array. initHistory reads
 * that array into keys and rebuilds the flow layout of tags, and it runs again in onResume so
 * searches made from this screen appear on return.
 */
package com.gl.phone.app.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gl.phone.app.R;
import com.gl.phone.app.utils.SPUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.my.base.base.MyBaseActivity;
import com.my.base.view.MyFlowLayout;
import com.my.base.view.MyFlowLayoutAdapter;
import com.my.base.view.MyFlowViewGroup;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SearchActivity extends MyBaseActivity implements View.OnClickListener {
    protected EditText edit;
    protected TextView search;
    protected TextView searchHistory;
    protected MyFlowLayout history;
    /**
     * History in display order, index 0 newest; it is replaced by the parsed list whenever stored
     * history exists.
     */
    private ArrayList<String> keys = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_search);
        initView();

        initHistory();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search:
                //获取搜索内容
                String key = edit.getText().toString();
                // A blank or spaces-only entry does nothing; otherwise the untrimmed text is
                // stored and searched.
                if(key == null || "".equals(key.trim()))
                    return;
                // 把曾经搜过的去掉
                for (int i = 0; i < keys.size(); i++) {
                    // Only the first equal entry is removed before the keyword goes to index 0, so
                    // with history [a, b, c] searching b gives [b, a, c].
                    if(key.equals(keys.get(i))){
                        keys.remove(i);
                        break;
                    }
                }
                // 把搜索框内容存入搜索历史
                keys.add(0,key);
                // 转为json格式的字符串保存
                SPUtils.getInstance(getApplicationContext()).putString("searchHistory", new Gson().toJson(keys));

                //跳转到商品列表
                Intent intent = new Intent(getApplicationContext(), ProductListActivity.class);
                intent.putExtra("keyword",key);
                startActivity(intent);
                break;
        }
    }

    private void initView(){
        edit = (EditText) findViewById(R.id.edit);
        search = (TextView) findViewById(R.id.search);
        search.setOnClickListener(this);
        searchHistory = (TextView) findViewById(R.id.search_history);
        history = (MyFlowLayout) findViewById(R.id.history);

        searchHistory.setVisibility(View.GONE);
        edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Any editor action, such as the keyboard's search key, runs the same path as
                // tapping search.
                search.performClick();
                return true;
            }
        });
    }

    private void initHistory(){
        // 获取搜索历史 json格式
        String json = SPUtils.getInstance(getApplicationContext()).getString("searchHistory", null);
        // Without stored history, keys keeps its current contents and no tags are set up.
        if(json == null)
            return ;

        // 将 json 字符串转为 List
        Type type = new TypeToken<ArrayList<String>>() {}.getType();
        keys = new Gson().fromJson(json, type);
        // 如果有缓存
        if(keys.size() > 0) {
            // The history heading, hidden in initView, is shown once some keyword is stored.
            searchHistory.setVisibility(View.VISIBLE);
        }
        // 设置适配器
        history.setAdapter(new MyFlowLayoutAdapter<String>(keys) {
            @Override
            public View getView(MyFlowViewGroup parent, int i, String key) {
                TextView label = (TextView) getLayoutInflater().inflate(R.layout.item_search_hot_keyword, history,false);
                label.setText(key);
                return label;
            }
        });

        // 设置流式布局的点击事件
        history.setOnTagClickListener(new MyFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, MyFlowViewGroup parent) {
                Intent intent = new Intent(getApplicationContext(),ProductListActivity.class);
                // A tag tap searches its label directly and does not reorder the stored history.
                intent.putExtra("keyword", ((TextView)view).getText().toString());
                startActivity(intent);
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rereading storage here rebuilds the tags, so a keyword saved before leaving for the
        // product list shows at the front on return.
        initHistory();
    }
}
