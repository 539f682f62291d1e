/*
 * Loads the questions once per view creation and shows each one as a two-line row of title and
 * body; a failed or unsuccessful load shows the failure toast. Sending reuses the main screen's
 * classes: a fresh Presenter built on the hosting main ActivityView and a new Repository. The
 * fragment must therefore be hosted by that activity, or the cast throws ClassCastException.
 */
package free.vpn.proxy.secure.main.feedback;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import free.vpn.proxy.secure.R;
import free.vpn.proxy.secure.api.NetworkService;
import free.vpn.proxy.secure.main.ActivityView;
import free.vpn.proxy.secure.main.Presenter;
import free.vpn.proxy.secure.main.Repository;
import free.vpn.proxy.secure.model.Faq;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Questions screen: the backend's questions and answers, and a message field that sends the text
 * to support. The answer to a message shows as the activity's toast.
 */
public class FragmentView extends Fragment {

    ListView lvFaq;
    EditText etMessage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_feedback, container, false);
        // Back pops the fragment stack at once instead of going through a presenter.
        root.findViewById(R.id.iv_drawer).setOnClickListener(v ->
                getActivity().getSupportFragmentManager().popBackStackImmediate());
        lvFaq = root.findViewById(R.id.lv_faq);
        etMessage = root.findViewById(R.id.et_message);
        root.findViewById(R.id.btn_send).setOnClickListener(v -> sendMessage());
        loadFaq();
        return root;
    }

    void sendMessage() {
        // After trimming, a message of only spaces is empty, and nothing is sent.
        String text = etMessage.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        Presenter presenter = new Presenter((ActivityView) requireActivity());
        new Repository().sendRateMessage(presenter, text);
        // The field is cleared before any answer arrives, so a failed send does not restore the
        // text.
        etMessage.setText("");
    }

    void loadFaq() {
        NetworkService.getInstance().getApi().getFaq().enqueue(new Callback<List<Faq>>() {
            @Override
            public void onResponse(Call<List<Faq>> call, Response<List<Faq>> response) {
                // isSuccessful accepts any 2xx code, unlike the exact 200 checks in Repository.
                if (response.isSuccessful() && response.body() != null) {
                    showFaq(response.body());
                } else {
                    showFail();
                }
            }

            @Override
            public void onFailure(Call<List<Faq>> call, Throwable t) {
                showFail();
            }
        });
    }

    void showFail() {
        // The answer can arrive after the fragment is detached, when getActivity is null; then no
        // toast is shown.
        if (getActivity() != null) Toast.makeText(getActivity(), R.string.lbl_fail, Toast.LENGTH_LONG).show();
    }

    void showFaq(List<Faq> faqList) {
        // A late answer after detaching is dropped.
        if (getActivity() == null) {
            return;
        }
        List<Map<String, String>> rows = new ArrayList<>();
        for (Faq faq : faqList) {
            Map<String, String> row = new HashMap<>();
            row.put("title", faq.getTitle());
            row.put("body", faq.getBody());
            rows.add(row);
        }
        // The row keys "title" and "body" map to text1 and text2 of the platform's two-line item
        // layout.
        lvFaq.setAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
                new String[]{"title", "body"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }
}
