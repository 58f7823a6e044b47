package com.CaldeDex.Atom.AtomView;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.lifecycle.LifecycleOwner;

import com.CaldeDex.AppComponent.StringLib;
import com.CaldeDex.Atom.AtomCore.MessageAtom;

/** View of the message atom: a button labelled with the atom's value; a tap sends the message. */
public class MessageofAtom extends AtomBase {
    private final MessageAtom m_MessageAtom;
    private Button m_Button;

    public MessageofAtom(Context context, LifecycleOwner lifecycleOwner, MessageAtom atom) {
        super(context, lifecycleOwner, atom);
        m_MessageAtom = atom;
    }

    @Override
    protected void initStyle() {
        super.initStyle();
        m_Button = new Button(getContext());
        addView(m_Button, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        // The click script runs first; unless it stops with -1, the message is sent with its result shown.
        m_Button.setOnClickListener(v -> m_MessageAtom.clickProcess(() -> m_MessageAtom.doMessageSend(true)));
    }

    @Override
    public void refresh() {
        super.refresh();
        m_Button.setText(StringLib.toString(m_MessageAtom.getValue()));
    }
}
