/*
 * Queues sample blocks from the recording thread and hands them to the consumer as one merged
 * array. put appends a block. get concatenates all queued blocks in arrival order, clears the
 * queue and returns null when nothing is queued.
 */
package IDTech.MSR.uniMag;

import java.util.ArrayList;
import java.util.List;

final class UniMagBufferWithThreadSafe
{
    private List<short[]> _listData = new ArrayList<short[]>();
    private Object _lock = new Object();

    public UniMagBufferWithThreadSafe()
    {
    }

    public synchronized short[] get()
    {
    	int nLength = 0;
        short[] data = null;
        synchronized (_lock)
        {
            for (int i = 0; i < _listData.size(); i++)
            {
                nLength += _listData.get(i).length;
            }

            // For example, queued blocks of 3 and 5 samples yield one 8-sample array. With a total
            // of 0, the queue is left as is.
            if (nLength > 0)
            {
                data = new short[nLength];
                int nIndex = 0;
                for (int i = 0; i < _listData.size(); i++)
                {
                    System.arraycopy(_listData.get(i), 0, data, nIndex, _listData.get(i).length);
                    nIndex += _listData.get(i).length;
                }
                _listData.clear();
            }
        }

        return data;
    }

    public synchronized void put(short[] data)
    {
        synchronized (_lock)
        {
            _listData.add(data);
        }
    }
}
