/*
 * Binds a fixed list of FastShareDeviceItem entries to item_device rows, copying the name,
 * address, detail and action text. Taps on enabled rows are forwarded to onItemClickListener as
 * the row's adapter position. Disabled rows are dimmed and unclickable, except that the current
 * connection keeps full opacity and an enabled action label.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ellevan.abcplus.R

/**
 * 设备列表适配器
 */
class DeviceAdapter(
    private val deviceList: List<FastShareDeviceItem>
) : RecyclerView.Adapter<DeviceAdapter.ViewHolder>() {

    var onItemClickListener: OnItemClickListener? = null

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameText: TextView = itemView.findViewById(R.id.tvDeviceName)
        val addressText: TextView = itemView.findViewById(R.id.tvDeviceAddress)
        val detailsText: TextView = itemView.findViewById(R.id.tvDeviceDetails)
        val actionText: TextView = itemView.findViewById(R.id.tvActionText)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_device, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val device = deviceList[position]
        holder.nameText.text = device.name
        holder.addressText.text = device.address
        holder.detailsText.text = device.detail
        holder.actionText.text = device.actionText
        holder.itemView.isEnabled = device.enabled
        holder.itemView.isClickable = device.enabled
        // With enabled=false and isCurrentConnection=true, the row is unclickable but the label is
        // enabled and alpha is 1. When both are false, alpha is 0.58.
        holder.actionText.isEnabled = device.enabled || device.isCurrentConnection
        holder.itemView.alpha = if (device.enabled || device.isCurrentConnection) 1f else 0.58f

        if (device.enabled) {
            holder.itemView.setOnClickListener {
                // The position is read at click time rather than captured from bind, because the
                // row may have moved since. NO_POSITION is ignored.
                val pos = holder.bindingAdapterPosition
                if (pos != RecyclerView.NO_POSITION) onItemClickListener?.onItemClick(pos)
            }
        } else {
            // Holders are recycled, so a listener left over from an earlier enabled item must be
            // removed here.
            holder.itemView.setOnClickListener(null)
        }
    }

    override fun getItemCount(): Int = deviceList.size
}
