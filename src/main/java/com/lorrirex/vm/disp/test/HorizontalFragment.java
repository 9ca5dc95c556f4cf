/*
 * A second navigation destination that inflates its layout and returns to the first destination
 * when its button is pressed. The binding exists only between onCreateView and onDestroyView.
 */
package com.lorrirex.vm.disp.test;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.lorrirex.vm.disp.test.databinding.FragmentHorizontalBinding;

/**
 * A simple {@link Fragment} subclass as the second destination in the navigation.
 */
public class HorizontalFragment extends Fragment {
    private FragmentHorizontalBinding binding;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToParent is false because the fragment manager adds the returned view itself.
        binding = FragmentHorizontalBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listener is set here because the binding is available only after onCreateView.
        binding.buttonSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NavHostFragment.findNavController(HorizontalFragment.this)
                        .navigate(R.id.action_SecondFragment_to_FirstFragment);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the binding stops the fragment holding a destroyed view while it stays on the
        // back stack.
        binding = null;
    }
}
